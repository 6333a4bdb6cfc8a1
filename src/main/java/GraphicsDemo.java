/*
 * Builds a control window that lists capture mixers twice, once per channel, with auto gain, gain
 * and graph size fields, and a second window holding the chart canvas. A worker thread waits for
 * Start, opens the chosen mixers at 8 kHz, 16-bit mono, little-endian, runs each sample through
 * its channel's iir filter, averages each block and feeds the canvas. Meanwhile the main thread
 * keeps the canvas told of its window size, repaints after enough blocks and pushes the gain mode.
 * The threads share static fields, the canvas and the click flag.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.PrintJob;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class GraphicsDemo extends Frame implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * 20 bytes per read, that is 10 16-bit samples per averaged block.
	 */
	static byte r_voiceData[] = new byte[20];
	static byte l_voiceData[] = new byte[20];

	static boolean rec_flag = true;
	/**
	 * Blocks fed since the last repaint; the worker increments it and the main loop resets it.
	 */
	static int count = 0;

	static Frame frame;
	static iir right;
	static iir left;

	static AppCanvas canvas;
	public static int targetdevice_id;
	static Mixer r_mixer = null;
	static Line.Info[] r_lineinfos = null;
	static TargetDataLine r_targetDataLine = null;

	static boolean r_devices = false;

	static Mixer l_mixer = null;
	static Line.Info[] l_lineinfos = null;
	static TargetDataLine l_targetDataLine = null;

	static boolean l_devices = false;

	static int anser;
	static Mixer.Info[] infoList = null;
	static AudioFormat linearFormat = null;

	/**
	 * Set by Start; the worker spins until it is true.
	 */
	static boolean devices_selected = false;
	static List r_device_list = null;
	static List l_device_list = null;
	static int device_index_array[] = null;

	static Checkbox agc_checkbox = null;

	static TextField gain_field;
	static TextField width_field, height_field;

	public GraphicsDemo() {
		super("GraphicsDemo");
		int selected = 0;
		setSize(400, 300);
		canvas = new AppCanvas();
		add("Center", canvas);

		setLayout(new GridLayout(1, 2));

		Button b;
		Button b1;
		Label l0, l1, l2, l3, l4;

		// print
		b = new Button("Print");
		b.setActionCommand("print");
		b.addActionListener(this);
		add("North", b);

		// start
		b1 = new Button("Start");
		b1.setActionCommand("start");
		b1.addActionListener(this);
		add("North", b1);

		// Lists for selecting device
		r_device_list = new List(); // device list for right
		l_device_list = new List();

		// .wave settings
		linearFormat = new AudioFormat(8000, 16, 1, true, false);

		String str = new String();

		System.out.printf("デバイスの一覧表示\n");
		// interface DataLineSupporting を調べる
		infoList = AudioSystem.getMixerInfo();

		// Maps a list position to its mixer index. Every mixer may be listed, so it has one slot
		// per mixer.
		device_index_array = new int[infoList.length];

		// Each mixer whose only target line is a TargetDataLine gets one entry in both lists,
		// labeled "index : vendor[name]", so a position means the same mixer in either list.
		for (int index = 0; index < infoList.length; index++) {
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(buff);
			ps.printf("%d : %s[%s]\n", index, infoList[index].getVendor(),
					infoList[index].getName());

			str = buff.toString();
			// ミキサーを取得してみる
			r_mixer = AudioSystem.getMixer(infoList[index]);
			r_lineinfos = r_mixer.getTargetLineInfo();

			// Mixers with zero or several target lines are left out.
			if (r_lineinfos.length == 1) { // サポートインターフェースチェック
				for (int j = 0; j < r_lineinfos.length; j++) {
					System.out.println(r_lineinfos[j].toString() + j + " index:"
							+ index);
					// できるデバイスを調べる
					r_devices = false;
					String device_name_str = "interface TargetDataLine supporting";
					targetdevice_id = 0;
					// The string test does not depend on targetdevice_id, so this loop either
					// breaks on its first pass or runs infoList.length passes and leaves r_devices
					// false.
					while (targetdevice_id < infoList.length) {
						anser = (r_lineinfos[j].toString())
								.indexOf(device_name_str);
						if (anser != -1) {
							r_devices = true;
							break;
						}
						targetdevice_id++;
					}
					if (r_devices) { // TargetDataLine がサポートされていれば device
										// list に追加
						r_device_list.add(str); // select list for right
						l_device_list.add(str); // select list for left
						// list position -> mixer index
						device_index_array[selected] = index;
						selected++;
					}
				}
			}
		}

		setLayout(new FlowLayout());

		// show mic devices
		r_devices = false;
		// Clears the flag the scan left set; the worker sets it again only if a right device is
		// chosen.
		l0 = new Label(
				"++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		add(l0);
		l1 = new Label("blue"); // color code
		l1.setForeground(Color.blue);
		add(l1);
		add(r_device_list); // 右チャンネルのデバイス

		// color code left
		l2 = new Label("red  ");
		l2.setForeground(Color.RED);
		add(l2);
		add(l_device_list); // 左チャンネルのデバイス名
		agc_checkbox = new Checkbox("Auto Gain"); // チェックボックスの生成
		agc_checkbox.setState(true);
		add(agc_checkbox);

		// ------
		// テキストフィールドを1つ生成
		gain_field = new TextField("1.0");
		gain_field.setSize(100, 20);
		add(gain_field);
		// ---------------------------
		// ------
		// テキストフィールドを1つ生成
		l3 = new Label("width");
		add(l3);
		// The defaults 5 and 6 reach the canvas only through change; until then it keeps its own 8
		// by 6.
		width_field = new TextField("5", 5);
		width_field.setSize(200, 50);
		add(width_field);
		// ---------------------------
		// ------
		// テキストフィールドを1つ生成
		l4 = new Label("height");
		add(l4);
		height_field = new TextField("6", 5);
		height_field.setSize(200, 50);
		add(height_field);

		Button b3;

		b3 = new Button("change");
		b3.setActionCommand("change");
		b3.addActionListener(this);
		add(b3);

		show_window();

	}

	private void show_window() {
		show();
	}

	// ---------------------------------------
	// graphics action
	// ---------------------------------------
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();

		// Non-integer text makes Integer.valueOf throw NumberFormatException, which this method
		// does not catch; sizes equal to the current ones leave the buffers untouched.
		if (cmd.equals("change")) {
			canvas.set_graph_size(Integer.valueOf(width_field.getText()),
					Integer.valueOf(height_field.getText()));
		}

		if (cmd.equals("start")) { // when push "start" button
			devices_selected = true;
		}

		if (cmd.equals("print")) { // when push "print" button

			PrintJob pjob = getToolkit().getPrintJob(this, "Printing Test",
					null);

			if (pjob != null) {
				Graphics pg = pjob.getGraphics();
				if (pg != null) { // "Print" pushed

					// For the page, the chart window is shrunk to a fixed size and painted with a
					// 40-pixel margin, then the margin and size are restored; the main loop
					// resends the canvas size on its next pass.
					Dimension old_dim = frame.getSize();
					canvas.set_mergine(40, 40);

					frame.setSize(483, 187);
					Dimension dim = frame.getSize();
					canvas.send_size(dim.width - frame.getInsets().right
							- frame.getInsets().left, dim.height
							- frame.getInsets().top - frame.getInsets().bottom);

					canvas.paint(pg);
					canvas.printAll(pg);

					canvas.set_mergine(0, 0);
					frame.setSize(old_dim.width, old_dim.height);

					pg.dispose(); // flush page
				}
				pjob.end();
			}
		}
	}

	public static void main(String args[]) {

		new GraphicsDemo();
		GraphicsDemo.frame = new Frame();
		// Must precede the worker's first input_data, which writes into the arrays allocated here.
		canvas.initialize();

		// Adding the canvas here moves it out of the control window, since an AWT component has
		// only one parent.
		GraphicsDemo.frame.add(canvas);
		GraphicsDemo.frame.addWindowListener(new Adapter());

		GraphicsDemo.frame.setBounds(100, 100, 300, 240);

		GraphicsDemo.frame.setVisible(true);

		Dimension dim = GraphicsDemo.frame.getSize();
		// The canvas draws in the frame area inside the insets.
		canvas.send_size(dim.width - GraphicsDemo.frame.getInsets().right
				- GraphicsDemo.frame.getInsets().left, dim.height
				- GraphicsDemo.frame.getInsets().top
				- GraphicsDemo.frame.getInsets().bottom);

		final Click mouse = new Click();
		canvas.addMouseListener(mouse);

		// Sampling Processのスレッドをつくる RUN
		Runnable rec_thread = new Runnable() {
			public void run() {
				// Busy-waits, printing on every pass, until Start is pressed.
				while (devices_selected == false) {
					System.out.println("wait for device select");
				}

				try {

					System.out.println("start mic in");

					right = new iir();
					left = new iir();

					// right
					targetdevice_id = r_device_list.getSelectedIndex();
					// -1 means nothing is selected; that channel is not opened and its average
					// stays 0.
					if (targetdevice_id != -1) {
						r_devices = true;
						r_mixer = AudioSystem
								.getMixer(infoList[device_index_array[targetdevice_id]]);
						r_lineinfos = r_mixer.getTargetLineInfo();
						r_targetDataLine = (TargetDataLine) r_mixer
								.getLine(r_lineinfos[0]);
						r_targetDataLine.open(linearFormat);
					}

					// left
					targetdevice_id = l_device_list.getSelectedIndex();
					// The left channel opens only when its position differs from the right one's,
					// so choosing the same mixer for both leaves left unopened.
					if ((targetdevice_id != -1)
							&& (r_device_list.getSelectedIndex() != targetdevice_id)) {
						l_devices = true;
						l_mixer = AudioSystem
								.getMixer(infoList[device_index_array[targetdevice_id]]);
						l_lineinfos = l_mixer.getTargetLineInfo();
						l_targetDataLine = (TargetDataLine) l_mixer
								.getLine(l_lineinfos[0]);
						l_targetDataLine.open(linearFormat);
					}

					// 入力ストリームの作成
					AudioInputStream r_linearStream = null;
					AudioInputStream l_linearStream = null;

					double ave_temp[] = new double[2];

					if (r_devices) {
						r_targetDataLine.start();
						r_linearStream = new AudioInputStream(r_targetDataLine);
					}
					if (l_devices) {
						l_targetDataLine.start();
						l_linearStream = new AudioInputStream(l_targetDataLine);
					}

					while (rec_flag) {

						ave_temp[0] = 0.0; // right
						ave_temp[1] = 0.0; // left

						if (r_devices) {
							// Blocks until data arrives; a return of -1 makes wrap throw, which
							// ends the thread through the catch below.
							int r_readed = r_linearStream.read(r_voiceData, 0,
									r_voiceData.length); // サウンドデータの読み込み

							ByteBuffer r_bb = ByteBuffer.wrap(r_voiceData, 0,
									r_readed);

							r_bb.order(ByteOrder.LITTLE_ENDIAN); // バイトオーダーの変更
							while (r_bb.position() < r_bb.limit()) {
								// IIR filter
								ave_temp[0] += right.calc(r_bb.getShort());
							}
							// Divides by the full 10 samples even after a short read; filtered
							// outputs summing to 500 give 50.
							ave_temp[0] /= r_voiceData.length / 2;
						}
						if (l_devices) {
							int l_readed = l_linearStream.read(l_voiceData, 0,
									l_voiceData.length); // サウンドデータの読み込み

							ByteBuffer l_bb = ByteBuffer.wrap(l_voiceData, 0,
									l_readed);
							l_bb.order(ByteOrder.LITTLE_ENDIAN); // バイトオーダーの変更

							while (l_bb.position() < l_bb.limit()) {
								// IIR filter
								ave_temp[1] += left.calc(l_bb.getShort());
							}
							ave_temp[1] /= l_voiceData.length / 2;
						}

						// input_data runs twice per block, so each block fills two adjacent slots.
						if (mouse.flag == true) {
							canvas.input_data(ave_temp[0], ave_temp[1]);

							if (canvas.input_data(ave_temp[0], ave_temp[1]) > canvas.data_length)
								rec_flag = false;
							// One count per block; with a device open, reads pace the loop at
							// about 800 blocks a second, so the main loop repaints roughly every
							// 64 ms.
							count++;
						}
					}

					// Reached only once rec_flag is false; each opened line is stopped before it
					// is closed.
					if (r_devices) {
						r_targetDataLine.stop();
						r_targetDataLine.close();
					}

					if (l_devices) {
						l_targetDataLine.stop();
						l_targetDataLine.close();
					}

					System.out.println("\ufffd}\ufffdC\ufffdN\ufffd\ufffd\u0352\ufffd~");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Threadの生成
		new Thread(rec_thread).start();

		// Runs forever on the main thread, so a resize of the chart window is picked up on the
		// next pass.
		while (true) {
			dim = GraphicsDemo.frame.getSize();
			canvas.send_size(dim.width - GraphicsDemo.frame.getInsets().right
					- GraphicsDemo.frame.getInsets().left, dim.height
					- GraphicsDemo.frame.getInsets().top
					- GraphicsDemo.frame.getInsets().bottom);

			// Repaint and gain updates wait until more than 50 blocks have arrived.
			if (count > 50) {

				if (mouse.flag == true)
					canvas.repaint(); // execute
										// paint routine.
				count = 0;

				try {
					if (agc_checkbox.getState()) // AGC active?
					{
						// The text gain only takes effect when the mode flips. Text that is not a
						// number, such as a cleared field, is skipped until it is one.
						canvas.set_agc(true, Double.valueOf(gain_field.getText())); // AGC
					} else {
						// Turning auto gain off hands the field's value to the canvas as a fixed
						// counts-per-pixel divisor.
						canvas.set_agc(false, Double.valueOf(gain_field.getText()));
					}
				} catch (NumberFormatException e) {
				}
			}
		}

	}
}
