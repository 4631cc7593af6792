// Stand-in for TransitionEndListener of the unidentified library lib.view.anim.interpolator (not served). The app
// hands it to ViewPropertyAnimatorCompat.setInterpolator for the filter page's slide: an easing that slows to the end.
package lib.view.anim.interpolator;

import android.view.animation.Interpolator;

public class TransitionEndListener implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest;
    }
}
