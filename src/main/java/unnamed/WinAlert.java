package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * WinAlert represents an alert object that is displayed when the player manages
 * to beat the last level in the game.
 */
public final class WinAlert extends Alert implements CommandListener {
  /** The display on which this alert appears. */
  private Display display = null;

  /** The game statistics. */
  private GameStatistics statistics = null;

  /** The main menu. */
  private MainMenu mainMenu = null;

  /** The current settings. */
  private Settings settings = null;

  /**
   * Constructs a new instance.
   * @param statistics the game statistics
   * @param display the display on which this alert appears
   * @param mainMenu the main menu
   * @param settings the current settings
   */
  public WinAlert(final GameStatistics statistics,
                  final Display display,
                  final MainMenu mainMenu,
                  final Settings settings) {
    // Construct the superclass
    super(Strings.translate("WA_TITLE"));

    // Initialize member variables
    this.statistics = statistics;
    this.display = display;
    this.mainMenu = mainMenu;
    this.settings = settings;

    // Load the win picture
    Image image = null;
    try {
      // On failure image stays null, and the alert is shown without a picture.
      image = Image.createImage("/images/win-cup.png");
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    this.setImage(image);

    // Set text and appearance
    this.setString(Strings.translate("WA_TEXT"));
    this.setType(AlertType.INFO);
    // The alert stays until the user dismisses it.
    this.setTimeout(Alert.FOREVER);
  }

  /**
   * Determines if high score is in order and redirects
   * accordingly. If high score occurred, a settings form is
   * displayed, else the main menu screen is displayed.
   * <p>
   * <b>Implementations of this method should only be
   * triggered by the application's user interface
   * thread.</b>
   * @param c a <code>Command</code>
   * @param d the <code>Displayable</code> on which this event
   *        has occurred
   */
  public final void commandAction(final Command c, final Displayable d) {

    // Determine if we have a high score
    Displayable next = null;
    // A high score leads to the settings form. Otherwise the game is marked as not resumable and
    // the main menu follows.
    if (this.settings.isHighScore(this.statistics)) {
      // Create a SettingsForm
      next = new SettingsForm(this.display,
                              this.statistics,
                              this.mainMenu,
                              this.settings);
    } else {
      // The game was over
      this.mainMenu.gameScreen.resumable = false;

      // Go to the main menu screen
      next = this.mainMenu;
    }

    // Display the splash screen before the next screen
    SplashScreen splashScreen = new SplashScreen(this.display,
                                                 next,
                                                 5000);
    // The splash screen always comes before the next screen.
    this.display.setCurrent(splashScreen);
  }

}
