/*
 * Maps a lowercase mediation network key to the fully qualified name of its adapter class, or to
 * that adapter's package, returning an empty string for any key not listed.
 */
package mediation;

public class AdapterNames {
    /**
     * The keys admob and admobdf both resolve to AdMobAdapter, while admanager gets
     * AdmanagerAdapter; a null network throws NullPointerException from the string switch.
     */
    public static String adapterClassName(String network) {
        switch (network) {
            case "max":
                return "com.fendabex.drariria.adapter.max.MaxAdapter";
            case "admob":
            case "admobdf":
                return "com.fendabex.drariria.adapter.admob.AdMobAdapter";
            case "admanager":
                return "com.fendabex.drariria.adapter.admob.AdmanagerAdapter";
            case "unityads":
                return "com.fendabex.drariria.adapter.unityads.UnityAdsAdapter";
            case "applovin":
                return "com.fendabex.drariria.adapter.applovin.AppLovinAdapter";
            case "mobvista":
                return "com.fendabex.drariria.adapter.mobvista.MobVistaAdapter";
            case "ironsource":
                return "com.fendabex.drariria.adapter.ironsource.IronSourceAdapter";
            case "chartboost":
                return "com.fendabex.drariria.adapter.chartboost.ChartboostAdapter";
            case "adcolony":
                return "com.fendabex.drariria.adapter.adcolony.AdColonyAdapter";
            case "tapjoy":
                return "com.fendabex.drariria.adapter.tapjoy.TapJoyAdapter";
            case "vungle":
                return "com.fendabex.drariria.adapter.vungle.VungleAdapter";
            case "fan":
                return "com.fendabex.drariria.adapter.fan.FanAdapter";
            case "pangle":
                return "com.fendabex.drariria.adapter.pangle.PangleAdapter";
        }
        // An unknown or differently cased key, e.g. "Admob", falls through to the empty string, so
        // callers test for empty rather than null.
        return "";
    }

    /**
     * Returns the package holding the adapter, so entries here must stay in step with
     * adapterClassName when a network is added.
     */
    public static String adapterPackage(String network) {
        switch (network) {
            case "max":
                return "com.fendabex.drariria.adapter.max";
            case "admob":
            case "admobdf":
            // Three keys share one package, since AdmanagerAdapter sits beside AdMobAdapter in the
            // admob package.
            case "admanager":
                return "com.fendabex.drariria.adapter.admob";
            case "unityads":
                return "com.fendabex.drariria.adapter.unityads";
            case "applovin":
                return "com.fendabex.drariria.adapter.applovin";
            case "mobvista":
                return "com.fendabex.drariria.adapter.mobvista";
            case "ironsource":
                return "com.fendabex.drariria.adapter.ironsource";
            case "chartboost":
                return "com.fendabex.drariria.adapter.chartboost";
            case "adcolony":
                return "com.fendabex.drariria.adapter.adcolony";
            case "tapjoy":
                return "com.fendabex.drariria.adapter.tapjoy";
            case "vungle":
                return "com.fendabex.drariria.adapter.vungle";
            case "fan":
                return "com.fendabex.drariria.adapter.fan";
            case "pangle":
                return "com.fendabex.drariria.adapter.pangle";
        }
        // Unknown keys get the same empty string as in adapterClassName.
        return "";
    }

}
