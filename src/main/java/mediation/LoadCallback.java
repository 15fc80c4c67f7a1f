/*
 * Once the advertising id is resolved, starts the mediator's load for the unit that its LoadTask
 * carries.
 */
package mediation;

import com.fendabex.drariria.core.network.AnalyticsReporter;

class LoadCallback implements AnalyticsReporter.AdvertisingIdListener
{
    final LoadTask task;

    LoadCallback(LoadTask loadTask)
    {
        this.task = loadTask;
    }

    @Override
    public void onReady()
    {
        task.mediator.loadAd(task.unitId);
    }
}
