/*
 * Full-screen viewer for a chat image: it shows the local file named by IMAGE_LOCAL_PATH when the
 * Intent has one, and otherwise loads IMAGE_URL, with Picasso scaling the image to fit the screen.
 */
package cybemex.thirdparty.leancloud.chatkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.R;
import com.garteria.view.ScreenUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

import cybemex.thirdparty.leancloud.chatkit.utils.LCIMConstants;

public class LCIMImageActivity extends AppCompatActivity{

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcim_chat_image_brower_layout);
        imageView = (ImageView) findViewById(R.id.imageView);

        Intent intent = getIntent();


        String imagePath = intent.getStringExtra(LCIMConstants.IMAGE_LOCAL_PATH);

        String imageUrl = intent.getStringExtra(LCIMConstants.IMAGE_URL);


        // A local path wins over the URL. Both loads skip Picasso's memory and network caches and
        // are resized with centerInside to fit the screen's short and long sides, keeping the
        // aspect ratio; for example, a 4000x3000 photo on a 1080x1920 screen becomes 1080x810.
        if(TextUtils.isEmpty(imagePath)) {
            Picasso.with(this).load(imageUrl).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .resize(ScreenUtils.getShortSide(),ScreenUtils.getLongSide())
                    .centerInside()
                    .into(imageView);
        } else {
            Picasso.with(this).load(new File(imagePath)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .resize(ScreenUtils.getShortSide(),ScreenUtils.getLongSide())
                    .centerInside()
                    .into(imageView);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Asks the runtime to collect garbage once the viewer closes; the JVM may ignore the
        // request.
        System.gc();
    }
}
