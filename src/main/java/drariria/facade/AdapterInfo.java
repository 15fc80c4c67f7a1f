/*
 * Loads mediation adapters by reflection and reports their build versions. loadAdapter resolves
 * the adapter class through AdapterNames and creates an instance. It then reads the version with
 * readAdapterVersion and lets VersionChecker reject it before returning the instance.
 * getAdapterVersionsJson walks the fixed adapterNames set with this class's loader and collects
 * each readable, non-empty version into a JSON string.
 */
package drariria.facade;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import mediation.AdapterNames;

public class AdapterInfo {
	/**
	 * Drives getAdapterVersionsJson; a name whose adapter classes cannot be loaded simply gets no
	 * key there.
	 */
	public static final HashSet<String> adapterNames = new HashSet<String>(
		Arrays.asList("adcolony",
				"admob",
				"applovin",
				"chartboost",
				"fan",
				"ironsource",
				"max",
				"mobvista",
				"pangle",
				"tapjoy",
				"unityads",
				"vungle"));

	public static Object loadAdapter(ClassLoader classLoader, String name) throws VersionChecker.VersionException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
			Class<?> clazz = classLoader.loadClass(AdapterNames.adapterClassName(name));
			// The instance is built before the version check, so a VersionException discards an
			// already constructed adapter.
			Object adapter = clazz.newInstance();
			String version = readAdapterVersion(classLoader, name);
			VersionChecker.verifyVersion(version, name);

			return adapter;
	}

	public static String readAdapterVersion(ClassLoader classLoader, String name) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {

			String buildConfigClassName = AdapterNames.adapterPackage(name)+".BuildConfig";
			Class<?> clazz = classLoader.loadClass(buildConfigClassName);
			Object buildConfig = clazz.newInstance();
			Field field = clazz.getField("VERSION_NAME");
			return (String)field.get(buildConfig);
	}

	public static String getAdapterVersionsJson() {
		JSONObject versions = new JSONObject();

		for (String name: adapterNames) {
			try {
				// Any reflection failure, such as a missing class or field or a non-String value,
				// is swallowed by the catch below.
				String version = readAdapterVersion(AdapterInfo.class.getClassLoader(), name);
				if (!TextUtils.isEmpty(version)) {
					versions.put(name, version);
				}
			} catch (Exception ignore) {}
		}

		String result = "";
		try {
			result = versions.toString(0);
		}
		catch(JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
