/*
 * Plain androidx Preference subclass that adds no behavior. Its three constructors forward to the
 * matching superclass ones, and the context-and-attributes form is the one used when inflating
 * from preference XML.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;

public class SimplePreference extends Preference {
    public SimplePreference(@NonNull Context context) {
        super(context);
    }

    public SimplePreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
