/*
 * Holds typefaces in static fields so every screen shares one loaded instance. VAGRON stays null
 * until loadFonts runs with a Context whose assets contain fonts/VAGRON.ttf.
 */
package br.com.brirozo.vcnomgtv.android.fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces, read from the assets. HomeActivity loads them at start; the other screens
 * only read them.
 */
public class CustomFonts
{
	public static Typeface VAGRON = null;

	public static void loadFonts(Context context)
	{
		CustomFonts.VAGRON = Typeface.createFromAsset(context.getAssets(), "fonts/VAGRON.ttf");
	}
}
