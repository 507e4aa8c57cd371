/*
 * Pages through a copy of the EventCell list held by a LineListAdapter.CellViewHolder, with one
 * inflated page per cell. syncData refreshes that copy from holder.data, and because
 * getItemPosition always returns POSITION_NONE, notifyDataSetChanged rebuilds every page from it.
 * instantiateItem keeps one ViewHolder per position in a map stored as the container's tag and
 * rebinds it to the current cell each time. bindView sets the text and tint, then fills the
 * background from a downloaded image or from the theme colour.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.entity.EventCell;
import com.galbevio.icity.util.FileUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioColorUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class PageAdapterEventCell extends PagerAdapter
{
	private final LayoutInflater layoutInflater;

	/**
	 * Changes to holder.data show up only after syncData copies them in again.
	 */
	List<EventCell> mCellList = new ArrayList<>();

	private final LineListAdapter.CellViewHolder holder;



	public PageAdapterEventCell( Activity context, LineListAdapter.CellViewHolder holder )
	{
		this.layoutInflater = LayoutInflater.from( context );
		this.holder = holder;
		// Called here so that getCount is correct on the first attach.
		syncData();
	}

	public void syncData()
	{
		mCellList.clear();
		if(!GalbevioUtils.isEmpty(holder.data)){
			mCellList.addAll(holder.data);
		}
	}


	@Override
	public int getCount()
	{
		return mCellList.size();
	}

	@Override
	public boolean isViewFromObject( View view, Object o )
	{
		return view == o;
	}


	@Override
	public int getItemPosition( Object object )
	{
		// POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
		// so pages pick up a refreshed mCellList.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem( ViewGroup container, int position, Object object )
	{
		container.removeView((View) object);
	}


	@Override
	public Object instantiateItem( ViewGroup container, int position )
	{
		HashMap<Integer, ViewHolder> viewCaches;
		// The per-position cache lives on the container's tag; any tag that is not a HashMap is
		// replaced.
		if ( container.getTag() == null || ! ( container.getTag() instanceof HashMap ) )
		{
			viewCaches = new HashMap<>();
			container.setTag( viewCaches );
		}
		else
		{
			viewCaches = ( HashMap<Integer, ViewHolder> ) container.getTag();
		}

		// 每个位置缓存一个 ViewHolder
		ViewHolder holder = viewCaches.get( position );
		// Inflation and ButterKnife binding happen once per position. On later visits the same
		// layout, removed by destroyItem, is added again.
		if ( holder == null )
		{
			holder = new ViewHolder();
			viewCaches.put( position, holder );

			holder.inflatedLayout = layoutInflater.inflate( R.layout.line_info_in_list_viewpage_item_event, container, false );
			ButterKnife.bind( holder, holder.inflatedLayout );
			// The tag points back to the holder; loadImageToBackGround reads it and returns early
			// without it.
			holder.inflatedLayout.setTag( holder );
		}

		// Reassigned on every call, so a reused holder shows the cell now at this position.
		holder.data = mCellList.get( position );

		bindView( holder, container.getContext() );
		container.addView( holder.inflatedLayout );
		return holder.inflatedLayout;
	}


	private void bindView( final ViewHolder holder, final Context context )
	{
		EventCell eventCell = holder.data;
		final String background_image_url = eventCell.getBackground_image();
		final String theme_colour =eventCell.getTheme_colour();
		Integer themeColor = GalbevioColorUtils.parseGalbevioColor(theme_colour, null);
		final String tint_colour =eventCell.getTint_colour();
		Integer tintColor = GalbevioColorUtils.parseGalbevioColor(tint_colour, null);
		// A null tint leaves the text colours as they were inflated.
		if(tintColor!=null){
			holder.titleText.setTextColor(tintColor);
			holder.subTitleText.setTextColor(tintColor);
		}
		holder.titleText.setText( eventCell.getTitle() );
		holder.subTitleText.setText( eventCell.getSubtitle() );
		// An image URL takes priority; a non-URL string falls through to the theme colour.
		if ( background_image_url != null && ValidationUtils.isUrl( background_image_url ) )
		{
			loadImageToBackGround( context, background_image_url, eventCell.getTheme_colour(), holder.inflatedLayout );

		}
		else if ( ! GalbevioUtils.isEmpty( theme_colour ) )
		{
			if ( themeColor != null )
			{
				holder.inflatedLayout.setBackgroundColor( themeColor );
				// Clearing the URL makes a later image load for the same URL download again rather
				// than being skipped.
				holder.lastLoadedImageUrl = null;
			}
		}
	}


	private void loadImageToBackGround( final Context context, final String background_image_url, final String theme_colour,
			final View backgroundImage )
	{
		if(background_image_url==null)return;
		if ( backgroundImage == null )
		{
			return;
		}
		if ( ! ( backgroundImage.getTag() instanceof ViewHolder ) )
		{
			return;
		}
		final ViewHolder holder = ( ViewHolder ) backgroundImage.getTag();
		Timber.e( "backgroundImage.getTag() background " + holder.lastLoadedImageUrl );
		// The download is skipped when this holder already shows this URL.
		if ( holder.lastLoadedImageUrl != null && background_image_url.equals( holder.lastLoadedImageUrl ) )
		{
			// already set
			return;
		}
		else
		{
			SafeAsyncTask safeAsyncTask = new SafeAsyncTask()
			{

				@Override
				protected void onPreExecute() throws Exception
				{
					super.onPreExecute();

					// The theme colour is set as a placeholder before the image download starts.
					if ( !GalbevioUtils.isEmpty( theme_colour ) )
					{
						Integer themeColor = GalbevioColorUtils.parseGalbevioColor(theme_colour, null);
						if ( themeColor != null )
						{
							backgroundImage.setBackgroundColor( themeColor );
						}

					}
				}


				@Override
				public Object call() throws Exception
				{

					// Returns the saved file path, or null when no sized URL is built; onSuccess
					// ignores null.
					String url456 = GalbevioUtils.imageUrlBuild456( background_image_url );
					String filepath = null;
					if ( url456 != null )
					{
						filepath = FileUtils.saveImageFile( url456 );
					}

					return filepath;
				}


				@Override
				protected void onSuccess( Object o ) throws Exception
				{
					super.onSuccess( o );

					// A page rebound meanwhile to another cell keeps that cell's background.
					if ( o != null && background_image_url.equals( holder.data.getBackground_image() ) )
					{
						String filepath = ( String ) o;
						backgroundImage.setBackground( new BitmapDrawable( filepath ) );
						// The URL is recorded only after the bitmap is set, so a failed load will
						// be retried next time.
						holder.lastLoadedImageUrl = background_image_url;
					}

				}
			};
			safeAsyncTask.execute();
		}
	}


	public class ViewHolder
	{
		public EventCell data;

		View inflatedLayout;

		/**
		 * 当前背景图片对应的地址
		 */
		String               lastLoadedImageUrl;

		@Bind( R.id.subtitle_text)
		TextView subTitleText;

		@Bind( R.id.title_text)
		TextView titleText;

	}
}
