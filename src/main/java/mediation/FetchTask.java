/*
 * Handles the media-info step of a load. Whatever the call and response hold, it clears the
 * mediator's unit info and then asks for the unit's instance lists.
 */
package mediation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class FetchTask implements Callback
{
    final RewardedVideoMediator mediator;
    final String unitId;

    FetchTask(RewardedVideoMediator mediator, String unitId)
    {
        this.mediator = mediator;
        this.unitId = unitId;
    }

    @Override
    public void onResponse(Call call, Response response)
    {
        // While this is null, onAdLoaded ignores every fill, so late fills from an earlier load
        // are dropped during the fetch.
        mediator.unitInfo = null;

        mediator.fetchUnitInfo(unitId, new UnitInfoCallback(this));
    }

    @Override
    public void onFailure(Call call, Throwable t)
    {

    }
}
