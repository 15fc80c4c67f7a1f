/*
 * Continues a load once FetchTask has put the unit info on the mediator. It writes straight into
 * the mediator's package fields and queues, so unitInfo and mediaInfo must be non-null when it
 * runs.
 */
package mediation;

import com.fendabex.drariria.core.model.UnitInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UnitInfoCallback implements Callback<UnitInfo>
{
    final FetchTask fetchTask;

    UnitInfoCallback(FetchTask task)
    {
        this.fetchTask = task;
    }

    /**
     * Arms the load timeout, tags each instance and starts the first network load.
     */
    @Override
    public void onResponse(Call<UnitInfo> call, Response<UnitInfo> response)
    {
        // The timeout comes from media info in seconds; for example, 20 becomes a 20000 ms delay.
        fetchTask.mediator.loadTimeoutSeconds = fetchTask.mediator.mediaInfo.getRvLoadTimeoutSecond();
        // Removing the timer first keeps at most one timeout pending per mediator.
        fetchTask.mediator.handler.removeCallbacks(fetchTask.mediator.loadTimeoutTask);
        fetchTask.mediator.isResurrection = false;
        fetchTask.mediator.handler.postDelayed(fetchTask.mediator.loadTimeoutTask, fetchTask.mediator.loadTimeoutSeconds * 1000L);

        // For example, 3 waterfall and 2 bidding instances give 5, which is also the first load
        // order assigned below.
        fetchTask.mediator.totalInstanceCount =
                fetchTask.mediator.unitInfo.getWaterfallInstances().size() +
                        fetchTask.mediator.unitInfo.getBiddingInstances().size();

        if (!fetchTask.mediator.unitInfo.getBiddingInstances().isEmpty())
        {
            for (UnitInfo.NetworkMeta meta : fetchTask.mediator.unitInfo.getBiddingInstances())
            {
                // Every instance starts with the total as its load order. startAdapterLoad later
                // rewrites it for waterfall instances, and onAdLoaded does so for the first bidder
                // after a waterfall fill.
                meta.setLoadOrder(fetchTask.mediator.totalInstanceCount);
                meta.setUnitName(fetchTask.unitId);
                meta.setXb3TraceId(fetchTask.mediator.unitInfo.getXb3TraceId());
                meta.setOfferwallRVUnit(fetchTask.mediator.isOfferwallUnit(fetchTask.unitId));
            }

            // Enables the fallbacks that end a failed or timed-out load as loaded when fills are
            // held.
            fetchTask.mediator.hasBidding = true;
        }

        if (!fetchTask.mediator.unitInfo.getWaterfallInstances().isEmpty())
        {
            for (UnitInfo.NetworkMeta meta : fetchTask.mediator.unitInfo.getWaterfallInstances())
            {
                meta.setLoadOrder(fetchTask.mediator.totalInstanceCount);
                meta.setUnitName(fetchTask.unitId);
                meta.setXb3TraceId(fetchTask.mediator.unitInfo.getXb3TraceId());
                meta.setOfferwallRVUnit(fetchTask.mediator.isOfferwallUnit(fetchTask.unitId));
            }
        }

        // The queues keep server order, and loadNextAd peeks the waterfall queue first.
        fetchTask.mediator.waterfallQueue.addAll(fetchTask.mediator.unitInfo.getWaterfallInstances());
        fetchTask.mediator.biddingQueue.addAll(fetchTask.mediator.unitInfo.getBiddingInstances());

        fetchTask.mediator.loadNextAd(fetchTask.unitId);
    }

    /**
     * Nothing to do here: the unit info failure was already reported before this is called.
     */
    @Override
    public void onFailure(Call call, Throwable t)
    {

    }
}
