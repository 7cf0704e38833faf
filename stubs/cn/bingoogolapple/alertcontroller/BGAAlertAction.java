// Stand-in for BGAAlertController's action class (cn.bingoogolapple.alertcontroller), not served
// by any registry: a button title, a style and the Delegate run when the button is tapped.
package cn.bingoogolapple.alertcontroller;

public class BGAAlertAction {

    public enum AlertActionStyle { Default, Cancel, Destructive }

    public interface Delegate {
        void onClick();
    }

    final CharSequence title;
    final AlertActionStyle style;
    final Delegate delegate;

    public BGAAlertAction(CharSequence title, AlertActionStyle style, Delegate delegate) {
        this.title = title;
        this.style = style;
        this.delegate = delegate;
    }
}
