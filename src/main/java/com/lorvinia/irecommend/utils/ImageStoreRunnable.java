package com.lorvinia.irecommend.utils;

import android.graphics.Bitmap;

public interface ImageStoreRunnable {
        public void run(Bitmap aBitmap);
    }
