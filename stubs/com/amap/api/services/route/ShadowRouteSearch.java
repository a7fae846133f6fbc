// Stand-in for the AMap route server behind RouteSearch (calculateDriveRouteAsyn asks it over the
// network, which a Robolectric run has not): a Robolectric shadow, registered in
// robolectric.properties. A driving route is answered on the main thread, as the SDK does, with
// one path of one straight step from the start to the target.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(value = RouteSearch.class, isInAndroidSdk = false)
public class ShadowRouteSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private RouteSearch.OnRouteSearchListener listener;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setRouteSearchListener(RouteSearch.OnRouteSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void calculateDriveRouteAsyn(RouteSearch.DriveRouteQuery query) {
        LatLonPoint from = query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo().getTo();
        DriveStep step = new DriveStep();
        step.setPolyline(new ArrayList<>(Arrays.asList(from, to)));
        step.setAction("");
        step.setRoad("");
        step.setInstruction("");
        DrivePath path = new DrivePath();
        List<DriveStep> steps = new ArrayList<>();
        steps.add(step);
        path.setSteps(steps);
        DriveRouteResult result = new DriveRouteResult();
        result.setDriveQuery(query);
        result.setStartPos(from);
        result.setTargetPos(to);
        List<DrivePath> paths = new ArrayList<>();
        paths.add(path);
        result.setPaths(paths);
        RouteSearch.OnRouteSearchListener target = listener;
        main.post(() -> {
            if (target != null) {
                target.onDriveRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
