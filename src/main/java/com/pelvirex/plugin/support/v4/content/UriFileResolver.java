/*
 * Declares one conversion from a Uri to a File, the only member that implementers supply.
 */
package com.pelvirex.plugin.support.v4.content;

import android.net.Uri;

import java.io.File;

interface UriFileResolver {
    File resolve(Uri uri);
}
