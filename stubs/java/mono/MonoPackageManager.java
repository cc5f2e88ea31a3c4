// Stand-in for the Mono runtime's package manager (not rebuilt): it keeps the context it is given.
package mono;

import android.content.Context;

public class MonoPackageManager {
	static Context context;

	public static void setContext(Context context) {
		MonoPackageManager.context = context;
	}
}
