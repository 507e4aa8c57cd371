/*
 * Activity that combines the device token with fixed phone flags and a fixed number string,
 * encrypts them into an identification string, and gives other classes access to the inherited
 * bootstrap service.
 */
package com.galbevio.icity.ui;

import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.GalbevioEncrypt;
import com.galbevio.icity.util.GalbevioUtils;

public class GalbevioActivity extends BootstrapActivity {
    // Encrypted identification built from the device token, without a phone number
    public String getIdentification(){
        return GalbevioEncrypt.getInstance().encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone, GalbevioEncrypt.PhoneStatus.Running, "00000000000");
    }

    public BootstrapService getBootstrapService() {
        return bootstrapService;
    }
}
