// Stand-in for the lzy ImagePicker library (com.lzy.imagepicker), which no registry serves; only the members this app calls.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** One picked image: its file path. */
public class ImageItem implements Serializable {

    public String path;
}
