/*
 * Shows a map that the user pans to choose a point, looks up the address of the map centre after
 * each pan, and returns the chosen point with that address. onCreate reads the requested start or
 * end type and an optional initial LatLng from the intent, builds the geocoder and the map, then
 * schedules a first lookup of the centre 300 ms later. Panning clears mLastAddress and
 * mLastCityName. When a pan settles, afterScrollMap stores the centre in lastLocation and starts a
 * reverse geocode, and the reply refills both strings and shows centerPopup again. Tapping
 * centerPopup returns a result only once all three values are set, while the toolbar back icon and
 * the home menu item cancel.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.squareup.picasso.Picasso;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ViewUtils;

/**
 * Lets the user pan the map to choose a point. It finishes with RESULT_OK and a GalbevioPOI under
 * RESULT_LOCATION_TAG, or with RESULT_CANCELED.
 */
public class LocationPickerActivity
		extends MapActivity
{

	public static final String RESULT_LOCATION_TAG = "RESULT_LOCATION_TAG";

	/**
	 * Intent extra key whose value must be a REQUEST_LOCATION_TYPE. The value selects the icon
	 * that setupUI loads into centerPopup.
	 */
	public static final String REQUEST_LOCATION_TYPE_TAG = "REQUEST_LOCATION_TYPE_TAG";

	/**
	 * Intent extra key for a LatLng parcelable that the map is centred on, after the default
	 * centre.
	 */
	public static final String REQUEST_INIT_LOCATION_TAG = "REQUEST_INIT_LOCATION_TAG";

	@Bind( R.id.center_popup_layout)
	public ImageView centerPopup;

	@Bind( R.id.navigation_title)
	public TextView  addressText;

	/**
	 * Centre last sent for reverse geocoding. It keeps its old value during a pan, so the two
	 * strings below are what make a tap wait.
	 */
	private LatLng lastLocation;

	private GeoCoder mGeoCoder;

	/**
	 * District, street and street number joined together. It is null before the first geocode
	 * reply and from the first map movement until the next reply.
	 */
	String mLastAddress;

	private String mLastCityName;


	public enum REQUEST_LOCATION_TYPE
	{
		REQUEST_START_LOCATION,REQUEST_END_LOCATION
	}

	/**
	 * Null when the intent has no valid type extra; setupUI then leaves centerPopup's image as it
	 * is.
	 */
	REQUEST_LOCATION_TYPE mLocationType;

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.location_picker_activity );

		// The instanceof test makes an extra of the wrong type fall through to null instead of
		// throwing ClassCastException.
		if ( getIntent() != null&&getIntent().hasExtra(REQUEST_LOCATION_TYPE_TAG)&&getIntent().getSerializableExtra(REQUEST_LOCATION_TYPE_TAG) instanceof REQUEST_LOCATION_TYPE)
		{
			mLocationType = ( REQUEST_LOCATION_TYPE ) getIntent().getSerializableExtra(REQUEST_LOCATION_TYPE_TAG);
		}



		// The geocoder is built before the map listener can call afterScrollMap, which skips the
		// lookup while mGeoCoder is null. setupMapView must run before setupBaiduMap because it
		// assigns mBaiduMap.
		mGeoCoder = setupGeoCoder();
		setupMapView();
		initLocationClient( 5000 );
		setupBaiduMap();
		setupUI(mLocationType);



		// Runs after setupBaiduMap, so this centre replaces the default centre from resources.
		if ( getIntent() != null&&getIntent().hasExtra(REQUEST_INIT_LOCATION_TAG)&&getIntent().getParcelableExtra(REQUEST_INIT_LOCATION_TAG)instanceof LatLng)
		{
			LatLng ll=(LatLng) getIntent().getParcelableExtra(REQUEST_INIT_LOCATION_TAG);
			centerLocation(ll);
		}
		// Looks up the starting centre without any pan from the user, so an address can appear and
		// taps can succeed at once.
		mMapView.postDelayed( new Runnable()
		{
			@Override
			public void run ()
			{
				afterScrollMap(getCenterPointOfMap());
			}
		}, 300 );

		Toolbar toolbar = ( Toolbar ) findViewById( R.id.my_awesome_toolbar );
		setSupportActionBar( toolbar );
		toolbar.setNavigationIcon( R.drawable.icon_back );
		toolbar.setNavigationOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick ( View v )
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		} );



		centerPopup.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick ( View v )
			{
				// All three values must be set. A tap made mid-pan, or before the first reply
				// arrives, shows the wait toast instead.
				if ( lastLocation != null&&mLastCityName!=null&&mLastAddress!=null)
				{
					Location location=Location.from(lastLocation);

					onLocationPicked(location,mLastAddress,mLastCityName);
				}else{
					Toaster.showShort(LocationPickerActivity.this, R.string.please_wait_the_locating_finish);
				}
			}
		} );
		relocateImage.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick ( View v )
			{
				handleMoveToCurrentLocation(v);
			}
		} );
	}

	private void setupMapView ()
	{
		mMapView = ( MapView ) findViewById( R.id.bmapView );
		mMarkPin = ( ImageView ) findViewById( R.id.marker_pin );
		pinWrapper = ( ViewGroup ) findViewById( R.id.pin_wrapper );
		relocateImage = findViewById( R.id.relocate_iv );
		favouriteImage = findViewById( R.id.favourite_iv );
		ViewUtils.setGone( pinWrapper, false );
		mMapView.showZoomControls( false );

		mBaiduMap = mMapView.getMap();
	}

	public void handleMoveToCurrentLocation ( View view )
	{
		// With no fix yet, the location client is restarted only if it has stopped; otherwise the
		// map centres on the last fix.
		if(mMyLastLocation==null){
			if ( ! mLocClient.isStarted() )
			{

				Toaster.showShort(this,"上一次定位失败，现在开始重新开始定位" );
				mLocClient.start();
			}
		}else{
			LatLng ll=new LatLng(mMyLastLocation.getLatitude(),mMyLastLocation.getLongitude());
			centerLocation(ll);
		}
	}


	/**
	 * Latest fix from onReceiveLocation; stays null until the first non-null fix arrives.
	 */
	private BDLocation mMyLastLocation;


	/**
	 * 复写了父类的这个方法
	 */
	@Override
	public void onReceiveLocation ( BDLocation location )
	{
		super.onReceiveLocation(location);
		// Null fixes, and fixes that arrive before mMapView is set, are dropped and the previous
		// fix is kept.
		if ( location == null||mMapView == null )
		{
			return;
		}
		mMyLastLocation=location;
	}



	@Override
	protected void setupBaiduMap ()
	{
		super.setupBaiduMap();




		try
		{
			// The array holds latitude at index 0 and longitude at index 1. A short array or an
			// unparseable number is swallowed by the catch, so the map keeps its prior centre.
			String[] defaultLocationStr = getResources().getStringArray( R.array.default_center_location_in_home_page );
			LatLng defaultLocation = new LatLng( Double.valueOf( defaultLocationStr[0] ), Double.valueOf( defaultLocationStr[1] ) );
			centerLocation( defaultLocation );
		}
		catch ( Exception e )
		{
		}

		// 监听地图范围改变


		mBaiduMap.setOnMapStatusChangeListener( new BaiduMap.OnMapStatusChangeListener()
		{
			@Override
			public void onMapStatusChangeStart ( MapStatus mapStatus )
			{
				// The popup is hidden while the map moves. Only a geocode reply with address
				// detail shows it again.
				ViewUtils.setGone( centerPopup, true );
			}

			@Override
			public void onMapStatusChange ( MapStatus mapStatus )
			{
				mLastAddress=null;
				mLastCityName=null;
			}

			@Override
			public void onMapStatusChangeFinish ( MapStatus mapStatus )
			{
				// The centre of the visible bounds is the point offered to the user.
				LatLngBounds bound = mBaiduMap.getMapStatus().bound;
				LatLng center = bound.getCenter();
				afterScrollMap(center);
			}
		} );
	}


	private void setupUI(REQUEST_LOCATION_TYPE locationType)
	{
		// A null or unknown type loads no icon and keeps the layout's image.
		if(locationType== REQUEST_LOCATION_TYPE.REQUEST_START_LOCATION){
			Picasso.with(LocationPickerActivity.this).load(R.drawable.icon_go_here).into(centerPopup);
		}else 	if(locationType== REQUEST_LOCATION_TYPE.REQUEST_END_LOCATION){
			Picasso.with(LocationPickerActivity.this).load(R.drawable.icon_to_here).into(centerPopup);
		}

	}

	private void afterScrollMap(LatLng center)
	{


		// 坐标接近 (0,0) 时视为无效，不做反向地理编码
		if(Math.abs(center.latitude)<1&&Math.abs(center.longitude)<1){

		}else{
			lastLocation=center;
			if(mGeoCoder!=null){
				mGeoCoder.reverseGeoCode( new ReverseGeoCodeOption().location( center ) );

			}
		}
	}

	/**
	 * The GalbevioPOI reaches the caller through its activity result once finish() runs.
	 */
	public void onLocationPicked(Location location,String poiName,String cityName){
		Intent resultIntent=new Intent();
		GalbevioPOI galbevioPOI=new GalbevioPOI(location,poiName,cityName);
		resultIntent.putExtra(RESULT_LOCATION_TAG,galbevioPOI);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	public GeoCoder setupGeoCoder(){
		GeoCoder geoCoder=GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener( new OnGetGeoCoderResultListener()
		{
			@Override
			public void onGetGeoCodeResult ( GeoCodeResult geoCodeResult )
			{

			}

			@Override
			public void onGetReverseGeoCodeResult ( ReverseGeoCodeResult result )
			{

				// A null reply or a reply without detail is ignored, so the popup stays hidden and
				// taps keep showing the wait toast.
				if ( result != null&&result.getAddressDetail()!=null )
				{
					ViewUtils.setGone(centerPopup,false);
					ReverseGeoCodeResult.AddressComponent addressComponent=result.getAddressDetail();

					mLastCityName=addressComponent.city;
					// Parts are joined with no separator; for example district "A", street "B" and
					// number "12" give "AB12".
					mLastAddress=addressComponent.district+addressComponent.street+addressComponent.streetNumber;
					addressText.setText(mLastAddress);
				}
			}
		} );

		return geoCoder;
	}

	@Override
	public void onBackPressed ()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected ( MenuItem item )
	{
		boolean retValue;

		switch ( item.getItemId() )
		{

			// The home item cancels just as the toolbar navigation icon does.
			case android.R.id.home:
				setResult(Activity.RESULT_CANCELED);
				finish();
				retValue = true;
				break;
			default:
				retValue = super.onOptionsItemSelected(item);
				break;
		}
		return retValue;
	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
		// The geocoder created in onCreate is released here.
		if(mGeoCoder!=null){
			mGeoCoder.destroy();
		}
	}

	@Override
	protected void onSchedulerFired ()
	{

	}

}
