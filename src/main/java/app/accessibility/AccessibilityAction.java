/*
 * Declares a callback that performs an action on a view given a span action object, plus an
 * abstract base type and seven empty abstract subtypes that callers extend and pass as that
 * argument.
 */
package app.accessibility;

import android.view.View;

public interface AccessibilityAction {
    boolean perform(View view, SpanActionBase spanAction);

    public static abstract class SpanActionBase {
    }

    public static abstract class SpanActionOne extends SpanActionBase {
    }

    public static abstract class SpanActionTwo extends SpanActionBase {
    }

    public static abstract class SpanActionThree extends SpanActionBase {
    }

    public static abstract class SpanActionFour extends SpanActionBase {
    }

    public static abstract class SpanActionFive extends SpanActionBase {
    }

    public static abstract class SpanActionSix extends SpanActionBase {
    }

    public static abstract class SpanActionSeven extends SpanActionBase {
    }
}
