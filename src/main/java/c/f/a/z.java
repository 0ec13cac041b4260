package c.f.a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

class z extends y {
    private final Context a;

    z(Context context) {
        this.a = context;
    }

    @Override
    public boolean c(w data) {
        // A nonzero data.f is accepted without looking at the URI; otherwise the scheme must equal
        // android.resource exactly.
        if (data.f != 0) {
            return true;
        }
        return "android.resource".equals(data.e.getScheme());
    }

    @Override
    public y.a_2 f(w data, int networkPolicy) throws IOException {
        Resources resources = e0.o(a, data);
        int id = e0.n(resources, data);
        return new y.a_2(j(resources, id, data), t.e_2.DISK);
    }

    private static Bitmap j(Resources resources, int id, w data) {
        BitmapFactory.Options options = y.d(data);
        // The first decode fills the options with the resource's dimensions, so y.b can adjust
        // them before the returned decode.
        if (y.g(options)) {
            BitmapFactory.decodeResource(resources, id, options);
            y.b(data.i, data.j, options, data);
        }
        return BitmapFactory.decodeResource(resources, id, options);
    }
}
