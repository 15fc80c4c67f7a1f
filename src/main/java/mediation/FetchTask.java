package mediation;

import com.fendabex.drariria.util.nrest.Callback;
import com.fendabex.drariria.util.nrest.Executor;
import com.fendabex.drariria.util.nrest.Response;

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
    public void onResponse(Executor executor, Response response)
    {
        // Cleared so nothing uses the previous unit's info until the new info arrives.
        mediator.unitInfo = null;

        mediator.fetchUnitInfo(unitId, new UnitInfoCallback(this));
    }

    /**
     * Media info errors have already been reported before this runs.
     */
    @Override
    public void onFailure(Executor executor, Throwable t)
    {

    }
}
