// Stand-in for the Youtu demo's picture picker (the SDK is not served by any registry): opens the
// platform's image picker and makes the chosen picture the demo's comparison image.
package com.tencent.youtu.sdkkit.ytselectimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.tencent.youtu.innerdeepdemo.MainActivity;

import java.io.InputStream;

public class SelectPictureActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, null), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    MainActivity.previousSelectImage = bitmap;
                }
            } catch (Exception e) {
                Log.e("SelectPictureActivity", "cannot read the picture: " + e.getMessage());
            }
        }
        finish();
    }
}
