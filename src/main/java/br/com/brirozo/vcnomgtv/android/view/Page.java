/*
 * Declares a titled page with a current view, view release and a boolean doRequest.
 */
package br.com.brirozo.vcnomgtv.android.view;

import android.view.View;

public interface Page {

	String getTitle();

	View getCurrentView();

	void releaseViews();
	
	boolean doRequest();
}
