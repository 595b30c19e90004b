/*
 * MIDlet entry point that creates the single GameEngine, keeps static references to it and itself,
 * and forwards start and pause to it.
 */
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet
{
	static long TAMANHO		= 21866878L;
	
	static GameEngine engine;
	
	static cMIDlet instance;
	
	public cMIDlet()
	{
		instance = this;
		
		engine = new GameEngine();
	}
	
	public final void startApp()
	{
		engine.restoreDisplay();
	}
	
	public final void pauseApp()
	{
		engine.suspendDisplay();
	}
	
	public final void destroyApp( boolean onForce )
	{
		notifyDestroyed();
	}
}
