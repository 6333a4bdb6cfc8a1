/*
 * Pause toggle: each left click flips flag, which the recording and repaint loops read to stop
 * feeding and redrawing the chart; a right click only prints.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class Click extends MouseAdapter {
	boolean flag = true;

	public Click() {
	};

	@Override
	public void mouseClicked(MouseEvent e) {
		int btn = e.getButton();
		// ボタンをクリックしました。
		if (btn == MouseEvent.BUTTON1) { // 左クリックか？
			System.out.println("\ufffd`\ufffd\ufffdX\ufffdg\ufffdb\ufffdv");
			if (flag)
				flag = false;
			else
				flag = true;

		} else if (btn == MouseEvent.BUTTON3) { // 右クリックか？
			System.out.println("\ufffdE\ufffd{\ufffd^\ufffd\ufffd\ufffdN\ufffd\ufffd\ufffdb\ufffdN");
		}
	}
}
