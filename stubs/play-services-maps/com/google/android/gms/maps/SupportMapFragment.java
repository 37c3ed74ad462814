/*
 * Stand-in for Google Maps' SupportMapFragment: maps draw only through the Play services app,
 * which no machine here has. It shows a plain view and hands out a GoogleMap that keeps its
 * camera and my-location flag.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(200, 230, 201));
        return view;
    }

    /**
     * Calls back on the main thread with the fragment's one map.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(requireContext());
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
