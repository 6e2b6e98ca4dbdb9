// Stand-in for androidx.appcompat's AppCompatTextView, which is served only as an AAR whose classes
// need appcompat's generated R classes: a plain TextView with the two constructors this library calls.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppCompatTextView extends TextView {

    public AppCompatTextView(Context context) {
        super(context);
    }

    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
