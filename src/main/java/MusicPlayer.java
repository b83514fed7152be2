/*
 * Plays one sound at a time: every play first closes the current Player. The last path and loop
 * flag are kept so that play() can start the same sound again, and the MIME type comes from the
 * file extension.
 */
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds through MMAPI. A sound that cannot be opened or played is skipped, as
 * SpriteImage does with images.
 */
public class MusicPlayer
{
	private Player player = null;
	private String lastPath = null;
	private boolean lastLoop = false;

	public void play(String path, boolean loop)
	{
		stop();
		// Kept even when the path is null or fails to open, so play() repeats the same request.
		lastPath = path;
		lastLoop = loop;
		if (path == null)
			return;
		try
		{
			InputStream stream = getClass().getResourceAsStream(path);
			player = Manager.createPlayer(stream, typeOf(path));
			// A loop count of -1 repeats without end.
			if (loop)
				player.setLoopCount(-1);
			player.start();
		}
		catch (Exception e)
		{
			player = null;
		}
	}

	// Plays the last path again.
	public void play()
	{
		play(lastPath, lastLoop);
	}

	public void stop()
	{
		if (player == null)
			return;
		try
		{
			player.close();
		}
		catch (Exception e)
		{
		}
		player = null;
	}

	public void pause()
	{
		try
		{
			// This keeps the Player rather than closing it, so a later stop or play still closes
			// it.
			if (player != null)
				player.stop();
		}
		catch (Exception e)
		{
		}
	}

	private static String typeOf(String path)
	{
		if (path.endsWith(".wav"))
			return "audio/x-wav";
		if (path.endsWith(".mid"))
			return "audio/midi";
		// Any path not ending in .wav or .mid is opened as SMAF.
		return "application/vnd.smaf";
	}
}
