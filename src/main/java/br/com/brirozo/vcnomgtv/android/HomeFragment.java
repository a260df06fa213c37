/*
 * Empty fragment: onCreateView returns null, so HomeActivity adds it to the content area without
 * adding any view.
 */
package br.com.brirozo.vcnomgtv.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	return null;
    }
}
