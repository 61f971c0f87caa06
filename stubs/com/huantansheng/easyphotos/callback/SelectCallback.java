// Stand-in for EasyPhotos' SelectCallback: receives the chosen photos and their paths, or a cancel.
// Java, so that Kotlin callers may take the parameters as nullable or not.
package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import java.util.ArrayList;

public abstract class SelectCallback {
    public abstract void onResult(ArrayList<Photo> photos, ArrayList<String> paths, boolean isOriginal);

    public void onCancel() {
    }
}
