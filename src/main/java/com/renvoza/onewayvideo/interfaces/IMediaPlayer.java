/*
 * Declares a player contract: setup with a context, a display view and an untyped data source.
 */
package com.renvoza.onewayvideo.interfaces;

import android.content.Context;
import android.view.View;

public interface IMediaPlayer {
    void init(Context context);

    void setDisplayView(View displayView);

    void setDatasource(Object object);

    interface MediaPlayerListener {

    }
}
