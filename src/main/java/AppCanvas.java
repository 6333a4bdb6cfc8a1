/*
 * Keeps two rolling sample buffers, one per channel, and draws them as a strip chart of lines_max
 * rows, each 100*col_max samples wide, with a grid and the current gain printed on top. Samples
 * arrive through input_data from another thread while paint reads the same arrays. initialize must
 * run before the first input_data, because the arrays stay null until then. The vertical scale
 * comes from the extremes seen on the previous paint, unless auto gain is off.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

class AppCanvas extends Canvas {
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so every instance shares them; initialize points them at the rr/ll arrays.
	 */
	static double r_waveData[];
	static double l_waveData[];

	static double rr_waveData[]; // data 
	static double ll_waveData[]; // data 
	int data_length; // data count

	/**
	 * Next slot input_data writes; paint also uses it to pick which row to blank.
	 */
	int write_point;
	static int lines_max = 6; // number of graphs
	static int col_max = 8; // time for draw
	/**
	 * Extremes gathered during one paint and used to scale the next one.
	 */
	static double max, min; // for graph
	int w, h; // canvas size
	int writed_point;
	/**
	 * Drawing offsets, nonzero only while printing.
	 */
	int pstart_x = 0, pstart_y = 0;

	boolean agc = true;
	double fixed_gain = 1.0;
	double old_gain;

	// -----
	void set_agc(boolean f, double gain_req) {
		// fixed_gain is taken only on a mode change; calls that keep the same mode leave it as it
		// was.
		if (agc != f) {
			agc = f;
			fixed_gain = gain_req;
		}
	}
	// ---------------------------------------

	// ---------------------------------------
	public void set_graph_size(int ww, int hh) {
		// A real change discards all stored samples, since initialize allocates fresh arrays and
		// rewinds write_point.
		if ((col_max != ww) || (lines_max != hh)) {
			col_max = ww;
			lines_max = hh;
			initialize();
		}
	}
	// ---------------------------------------

	// ---------------------------------------
	public synchronized void initialize() {
		// One spare slot past the 100*col_max*lines_max plotted samples keeps the segment end
		// index in paint in range; with 8 and 6 that is 4801.
		data_length = 100 * col_max * lines_max + 1; // data count
		rr_waveData = new double[data_length];
		ll_waveData = new double[data_length];
		r_waveData = rr_waveData;
		l_waveData = ll_waveData;
		write_point = 0;
	}
	// ---------------------------------------

	// ---------------------------------------
	public synchronized int input_data(double r_data, double l_data) {
		if (write_point == 0)
			System.out.println(r_data);
		r_waveData[write_point] = r_data;
		l_waveData[write_point] = l_data;
		write_point++;
		if (write_point >= data_length)
			write_point = 0;
		// Wraps at the plotted sample count, one below data_length, so the returned next index is
		// always below data_length - 1.
		if (write_point >= 100 * col_max * lines_max)
			write_point = 0;
		return write_point;
	}

	// ---------------------------------------
	public void set_mergine(int x, int y) {
		pstart_x = x;
		pstart_y = y;
	}
	// ---------------------------------------

	// ---------------------------------------
	public void send_size(int width, int height) {
		w = width;
		h = height;
	}
	// ---------------------------------------

	// ---------------------------------------
	// when canvas received by "repaint"
	public void paint(Graphics g) {
		int y = 0;
		Color col = new Color(255, 255, 220);
		writed_point = 0;
		// Counts per pixel: the previous span divided by the row height in whole pixels, e.g. max
		// 300, min -300, h 240 and 6 rows give 600/40 = 15.
		double w_gain = (max - min) / (h / lines_max);

		if (!agc)
			w_gain = fixed_gain;
		// Reset so this pass collects fresh extremes for the next paint's scale.
		max = -1000;
		min = 1000;
		for (int i = 0; i < 100 * col_max; i++) {
			for (int lines = 0; lines < lines_max; lines++) {
				// draw wave form( 1 line:left /right )
				if ((write_point / (100 * col_max) == lines)
						|| (old_gain != w_gain)) {
					// Only the row holding write_point, or every row after a gain change, is
					// blanked before its first column is drawn; other rows are drawn over their
					// old image.
					if (i == 0) // when erase
					{
						// Even rows are white; odd rows are pale yellow on screen and white when
						// printing with a margin.
						if (lines % 2 == 0)
							g.setColor(Color.WHITE);
						else if (pstart_x != 0)
							g.setColor(Color.WHITE);
						else
							g.setColor(col);
						g.fillRect(0, (int) (h / (double) lines_max * lines), // erase
								w, (int) (h / (double) lines_max));
					}

				}
				// Row lines shows the samples from lines*100*col_max up to the next row's start,
				// and e is the following sample; with 8 and 6 the last segment joins 4799 to 4800,
				// the spare slot.
				int s = writed_point + 100 * col_max * lines;
				if (s > data_length)
					s -= data_length - 1;
				int e = writed_point + 100 * col_max * lines + 1;
				if (e > data_length)
					e += data_length - 1;

				// right
				g.setColor(Color.blue);
				// Row center plus sample over gain, so positive samples plot downward; with h 240
				// and 6 rows, row 2's center is 20 + 80 = 100, and a sample of 150 at gain 15
				// lands at 110.
				int s_wave = (int) (h / 2.0 / lines_max + h / (double) lines_max
						* lines + r_waveData[s] / w_gain);
				int e_wave = (int) (h / 2.0 / lines_max + h / (double) lines_max
						* lines + r_waveData[e] / w_gain);

				g.drawLine( // draw the wave form
						(int) (i * ((double) w / (100 * col_max))) + pstart_x,
						s_wave + pstart_y,
						(int) ((i + 1) * ((double) w / (100 * col_max)))
								+ pstart_x, e_wave + pstart_y);
				// left
				g.setColor(Color.red);
				s_wave = (int) (h / 2.0 / lines_max + h / (double) lines_max
						* lines + l_waveData[s] / w_gain);
				e_wave = (int) (h / 2.0 / lines_max + h / (double) lines_max
						* lines + l_waveData[e] / w_gain);

				g.drawLine( // draw the wave form
						(int) (i * ((double) w / (100 * col_max))) + pstart_x,
						s_wave + pstart_y,
						(int) ((i + 1) * ((double) w / (100 * col_max)))
								+ pstart_x, e_wave + pstart_y);

				// ------- for auto gain control ---------
				if (r_waveData[s] > max)
					max = r_waveData[s]; // for AGC
				if (r_waveData[s] < min)
					min = r_waveData[s];
				// draw 2nd
				if (l_waveData[s] > max)
					max = l_waveData[s]; // for AGC
				if (l_waveData[s] < min)
					min = l_waveData[s];
				// ---------------------------------------
			}
			writed_point++;
			if (writed_point < 0)
				writed_point = data_length - 1;
			if (i > data_length - 1)
				break;
			// Stored every column, so only the first column of the next paint sees a gain change.
			old_gain = w_gain;
		}

		// ----- draws the vertical lines -----
		g.setColor(Color.LIGHT_GRAY); // draw small vertical lines
		// Light lines every 10 samples and dark lines every 100, so col_max 8 gives 81 light and 9
		// dark lines, both ends included.
		for (int i = 0; (i * 10) <= 100 * col_max; i++) {
			int ig = (int) (10.0 * i * ((double) w / (100 * col_max)));
			g.drawLine(pstart_x + ig, pstart_y + 0, pstart_x + ig, pstart_y + h);
		}
		g.setColor(Color.GRAY); // draw large vertical lines
		for (int i = 0; (i * 100) <= 100 * col_max; i++) {
			int ig = (int) (100.0 * i * ((double) w / (100 * col_max)));
			g.drawLine(pstart_x + ig, 0 + pstart_y, pstart_x + ig, h + pstart_y);
		}


		// ----- draw horizontal lines -----
		g.setColor(Color.BLACK);
		for (y = 0; y < lines_max; y++) {
			// One divider at the bottom of each row.
			int ig = (int) (h / (double) lines_max * (y + 1));
			g.drawLine(pstart_x + 0, pstart_y + ig, pstart_x + w - 1,
					pstart_y + ig);
		}
		g.setColor(Color.BLACK);
		g.drawLine(pstart_x + 0, pstart_y + 0, pstart_x + w - 1, pstart_y + 0);
		g.drawLine(pstart_x + 0, pstart_y + h - 1, pstart_x + w - 1, pstart_y
				+ h - 1);
		g.drawLine(pstart_x + 0, pstart_y + 0, pstart_x + 0, pstart_y + h - 1);
		g.drawLine(pstart_x + w - 1, pstart_y + 0, pstart_x + w - 1,
				pstart_y + h - 1);

		// ----- draw numbers -----
		g.setColor(Color.white);
		Font font = new Font("Arial", Font.BOLD, 48);
		g.setFont(font);
		// The gain is drawn in white one pixel up-left and one pixel down-right, then in black
		// between them, so it stays readable over traces and both backgrounds.
		g.drawString(String.format("%20.5f", w_gain), 39, 39);
		g.drawString(String.format("%20.5f", w_gain), 41, 41);
		g.setColor(Color.black);
		g.drawString(String.format("%20.5f", w_gain), 40, 40);
	}

	// ---------------------------------------
	// when canvas received by "repaint"
	public void update(Graphics g) {
		// Calling paint directly skips the default clearing done by update, so rows that paint
		// does not blank keep their previous traces.
		paint(g);
	}
	// ---------------------------------------
}
