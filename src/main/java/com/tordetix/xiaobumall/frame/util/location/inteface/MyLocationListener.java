package com.tordetix.xiaobumall.frame.util.location.inteface;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

/**
 * 继承此类实现Location接口
 *
 */

public abstract class MyLocationListener extends BDAbstractLocationListener {

    /**
     * 回调接口
     */
    @Override
    public abstract void onReceiveLocation(BDLocation location);

}
