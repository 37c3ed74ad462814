package com.dorralio.calltaxi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on this machine, where Robolectric is its host (mvn -Pstart test): the stand-in
 * server, then CallTaxiApp and the launcher TaxiListActivity until the sync has ended. Prints the
 * title and the listed taxis and saves the screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends TestSupport {

    @Test
    public void start() throws Exception {
        TaxiListActivity activity = Robolectric.buildActivity(TaxiListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_taxi_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0
                || activity.findViewById(R.id.err_view).getVisibility() == View.VISIBLE);

        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getSimpleName());
        System.out.println("Title: " + activity.getTitle());
        for (String name : texts(list, R.id.tv_taxi_name)) System.out.println("Taxi: " + name);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start-screen.png");
    }
}
