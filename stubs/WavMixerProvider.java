import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in microphones for machines with no sound device; not part of the program. AudioSystem
 * finds it through META-INF/services. It lists one capture mixer per WAV file named in the system
 * property mic (comma-separated paths), named after its file. The mixer's one TargetDataLine
 * plays the file over and over, converted by Java Sound to the format it is opened with, and
 * paced at that format's frame rate as a live microphone is. Only the members that GraphicsDemo
 * and AudioInputStream call are implemented.
 */
public class WavMixerProvider extends MixerProvider {
	// AudioSystem makes a new provider for each call and compares infos by identity.
	static Mixer.Info[] infos;

	@Override
	public synchronized Mixer.Info[] getMixerInfo() {
		if (infos == null) {
			String mic = System.getProperty("mic", "");
			String[] paths = mic.isEmpty() ? new String[0] : mic.split(",");
			infos = new Mixer.Info[paths.length];
			for (int i = 0; i < paths.length; i++)
				infos[i] = new Mixer.Info(new File(paths[i]).getName(), "stubs", paths[i], "1") {
				};
		}
		return infos.clone();
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (!isMixerSupported(info))
			throw new IllegalArgumentException("not a stand-in microphone: " + info);
		File file = new File(info.getDescription());
		return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(),
				new Class<?>[] { Mixer.class },
				(proxy, m, args) -> {
					switch (m.getName()) {
					case "getTargetLineInfo":
						return new Line.Info[] { new DataLine.Info(TargetDataLine.class,
								AudioSystem.getAudioFileFormat(file).getFormat()) };
					case "getLine":
						return Proxy.newProxyInstance(Mixer.class.getClassLoader(),
								new Class<?>[] { TargetDataLine.class }, new Microphone(file));
					default:
						throw new UnsupportedOperationException(m.getName());
					}
				});
	}

	/** The target line: the file looped, converted and paced. */
	static class Microphone implements InvocationHandler {
		final File file;
		AudioFormat format;
		AudioInputStream stream;
		long started, delivered;

		Microphone(File file) {
			this.file = file;
		}

		AudioInputStream open() throws Exception {
			return AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(file));
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
			switch (m.getName()) {
			case "open":
				format = (AudioFormat) args[0];
				stream = open();
				return null;
			case "start":
				started = System.nanoTime();
				return null;
			case "getFormat":
				return format;
			case "read":
				byte[] b = (byte[]) args[0];
				int off = (Integer) args[1], len = (Integer) args[2];
				// Waits until the last of these bytes is due.
				delivered += len;
				long wait = started + (long) (1e9 * delivered / format.getFrameSize() / format.getFrameRate())
						- System.nanoTime();
				if (wait > 0)
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				for (int n = 0; n < len;) {
					int r = stream.read(b, off + n, len - n);
					if (r < 0) { // end of the file: start it again
						stream.close();
						stream = open();
					} else
						n += r;
				}
				return len;
			case "stop":
			case "close":
				stream.close();
				return null;
			default:
				throw new UnsupportedOperationException(m.getName());
			}
		}
	}
}
