package drariria.facade;

import com.fendabex.drariria.OptionSetter;

/**
 * Holds no state. Each option is forwarded to the DraririaSdk singleton, so it applies whether or
 * not initialization has run.
 */
public class SdkOptionSetter implements OptionSetter {

	@Override
	public void setChildYN(String yn) {
		DraririaSdk.getInstance().setChildYn(yn);
	}

	@Override
	public void setUseCloudFrontProxy(boolean useCloudFrontProxy) {
		DraririaSdk.getInstance().setUseCloudFrontProxy(useCloudFrontProxy);
	}

	@Override
	public void setVolumeOff(boolean status) {
		DraririaSdk.getInstance().setVolumeOff(status);
	}

}
