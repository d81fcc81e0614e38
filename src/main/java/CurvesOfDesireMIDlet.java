import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * CurvesOfDesireMIDlet.java
 * Manages the creation of the objet that runs the game and the game itself
 */
public class CurvesOfDesireMIDlet extends MIDlet {
    public static CurvesOfDesireMIDlet myMIDlet;
    public static GameCanvas myGame;

    public void startApp() {
    // Verificar si su juego ya ha comenzado
	if(myGame == null) {
	    // Assigned before GameCanvas is built, since other classes reach the MIDlet through this
	    // static field.
	    myMIDlet = this;
	    myGame = new GameCanvas();
	    Display.getDisplay(this).setCurrent(myGame);
	    // vibrate returns false when the device cannot vibrate, and that result becomes
	    // secondaryMode.
	    boolean mode = Display.getDisplay(this).vibrate(50);
        GameCanvas.secondaryMode = mode;
        myGame.start();
	} else {
	    // el juego fue pausado
        myGame.resume();
	}
    }

    // Método para cuando la aplicación se pausa
    public void pauseApp() {
    myGame.pause();
    }

    public void destroyApp(boolean unconditional) {
	     if(CurvesOfDesireMIDlet.myGame != null) {
	        CurvesOfDesireMIDlet.myGame.syncRecord(true);
	        if(GameCanvas.currentScreen != -1) {
	            GameCanvas.currentScreen = -1;
	        }
	        if(CurvesOfDesireMIDlet.myGame.director != null) {
	            CurvesOfDesireMIDlet.myGame.director.reset();
	        }
	        myGame = null;
	        }

            this.notifyDestroyed();
    }
}
