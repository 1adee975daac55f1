package ext

import android.os.Build
import com.pridavo.view.accessibility.AccessibilityService

object AccessibilityExt {
    fun clearCache(): Boolean {
        val service = AccessibilityService.instance ?: return false
        // False without a connected service or below API 34, where the && keeps clearCache from
        // being called.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && service.clearCache()
    }
}
