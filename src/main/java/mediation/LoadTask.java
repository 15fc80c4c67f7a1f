package mediation;

import drariria.facade.DraririaSdk;

/**
 * Resolves the advertising id, then starts loading the unit.
 */
class LoadTask implements Runnable
{
    final RewardedVideoMediator mediator;
    final String unitId;

    LoadTask(RewardedVideoMediator mediator, String unitId)
    {
        this.mediator = mediator;
        this.unitId = unitId;
    }

    @Override
    public void run()
    {
        // Loading begins only when the advertising id callback fires.
        DraririaSdk.getInstance().resolveAdvertisingId(new LoadCallback(this));
    }
}
