package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A simple splash screen displayed during the main class intialization.
 */
public final class SplashScreen extends Canvas {
    
    private Display display = null;
    private Displayable nextDisplayable = null;
    private Image splashImage = null;
    private Timer timer = null;
    private int delayMillis = 0;


    /**
     * @param display reference to Display object
     * @param nextDisplayable the next Displayable to be shown after the splash screen
     * @param delayMillis time in milliseconds before the next Displayable is shown
     */
    public SplashScreen(Display display, Displayable nextDisplayable, int delayMillis) {
        this.display = display;
        this.nextDisplayable = nextDisplayable;
        // The splash screen has no commands. A key press or the timer ends it.
        this.setCommandListener(null);

        // Setup splash image
        try {
            this.splashImage = Image.createImage("/images/splash-screen.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Create timer
        this.timer = new Timer();
        this.delayMillis = delayMillis;
    }


    /**
     * The tasks we do when this Displayable appears:
     *   - schedule a timer to hide the splash image after the given time
     */
    public final void showNotify() {
        // Start the interval to hide the splash image
        this.timer.schedule( new TimerTask()
        {
            public final void run()
            {
                // This runs on the timer thread. Display.setCurrent may be called from any thread.
                hideSplash();
            }
        }, this.delayMillis);
    }


    /**
     * Renders the splash image in the middle of the screen.
     */
    public final void paint(Graphics g) {
        int x = this.getWidth() / 2;
        int y = this.getHeight() / 2;        

        this.clearBackground(g);
        g.drawImage(this.splashImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }


    /**
     * Clears the background with white.
     */
    private void clearBackground(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }
    

    /**
     * Any key press displays the next displayable without waiting 
     * for the scheduled delay time.
     */
    public final void keyPressed(int keyCode) {
        // A key press and the timer both end up here. A second call only cancels a timer that is
        // already cancelled and shows the same screen again.
        this.hideSplash();
    }


    /**
     * Remove the splash screen and switch to next screen.
     */
    private void hideSplash()
    {
        // Cancelling stops the pending task so it cannot switch screens later, after the user has
        // moved on.
        this.timer.cancel();
        this.display.setCurrent(this.nextDisplayable);
    }

}
