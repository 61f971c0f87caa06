// Stand-in for EasyPhotos' Photo: a chosen picture (content uri, file path or the uri's text when no path is known, size in bytes).
package com.huantansheng.easyphotos.models.album.entity

import android.net.Uri

class Photo(var uri: Uri, var path: String, var size: Long)
