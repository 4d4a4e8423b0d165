/*
 * setLocale changes the language of a live context and can save the choice. attachBaseContext
 * applies a saved choice to each new base context. savedLocale is the single reader that both it
 * and isLocaleSet use. With no saved language, the system language is left in place.
 */
package io.orange.exchange.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/**
 * Applies the app language chosen in settings (or the system's, when following it) to a context's
 * resources. The choice is kept under "locale_language"/"locale_country" in the app's
 * "sp_config.cfg" preferences, the keys the language screen and MyApplication read and write.
 */
object LocaleUtils {

    private const val PREFS = "sp_config.cfg"
    private const val LANGUAGE_KEY = "locale_language"
    private const val COUNTRY_KEY = "locale_country"

    /**
     * Sets [locale] on [context]'s resources and as the default; with [persist] the choice is
     * saved so later contexts get it from [attachBaseContext] / [wrapContext].
     */
    @JvmStatic
    fun setLocale(context: Context?, locale: Locale, persist: Boolean) {
        if (context == null) return
        // Without persist, the change lasts only for this context's resources and the default
        // locale; new contexts still get the saved choice.
        if (persist) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(LANGUAGE_KEY, locale.language)
                .putString(COUNTRY_KEY, locale.country)
                .apply()
        }
        // The default locale changes too, so formatting done through Locale.getDefault follows the
        // chosen language.
        Locale.setDefault(locale)
        val resources = context.resources
        // A copy, so the resources' own configuration object is not edited before
        // updateConfiguration.
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    @JvmStatic
    fun updateLocale(context: Context?, locale: Locale, persist: Boolean) = setLocale(context, locale, persist)

    @JvmStatic
    fun setAppLocale(context: Context?, locale: Locale, persist: Boolean) = setLocale(context, locale, persist)

    @JvmStatic
    fun changeAppLanguage(context: Context?, locale: Locale, persist: Boolean) = setLocale(context, locale, persist)

    /** Whether a language choice has been saved. */
    @JvmStatic
    fun isLocaleSet(context: Context): Boolean = savedLocale(context) != null

    /** [base] with the saved language applied (unchanged when none is saved). */
    @JvmStatic
    fun attachBaseContext(base: Context?): Context? {
        if (base == null) return null
        // With nothing saved, base is returned unchanged.
        val locale = savedLocale(base) ?: return base
        Locale.setDefault(locale)
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        // From Android N a new context with the locale is returned and base stays as it was;
        // earlier versions change base's resources in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return base.createConfigurationContext(configuration)
        }
        @Suppress("DEPRECATION")
        base.resources.updateConfiguration(configuration, base.resources.displayMetrics)
        return base
    }

    @JvmStatic
    fun wrapContext(base: Context?): Context? = attachBaseContext(base)

    private fun savedLocale(context: Context): Locale? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val language = prefs.getString(LANGUAGE_KEY, "") ?: ""
        // An empty or missing language means no choice was saved.
        if (language.isEmpty()) return null
        // The country may be empty: "en" with "" gives a language-only locale.
        return Locale(language, prefs.getString(COUNTRY_KEY, "") ?: "")
    }
}
