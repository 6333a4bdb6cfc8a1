/**
 * Three cascaded second-order sections for 8000 Hz sampling. The coefficients are static and
 * shared, but each instance keeps its own delay state.
 */
public class iir {

		static int num = 3; // フィルタ段数（２次フィルタ）
		static double[] coffs = { 0.22380174895485075, 0.10479300418059714,
			     	0., 2.468240327298505, 2.468240327298505, 0.,
		     		0.05531094659011695, 0.2314442657887473, 0.11641941123061833,
		     		6.092210313302631, 12.184420626605261, 6.092210313302631,
		     		0.07608541662026765, 0.3183733866897027, 
		     		0.535740052613985, 6.092210313302631, 12.184420626605261, 
		     		6.092210313302631
		     	};  // サンプリング周波数 8000Hz; 段ごとに k, a1, a2, b0, b1, b2
		static double[] k = new double[num]; // 必要なパラメータ k
		static double[] a1 = new double[num]; // 伝達関数の z^（-1）項の係数　分母
		static double[] a2 = new double[num]; // 伝達関数の z^（-2）項の係数　分母
		static double[] b0 = new double[num]; // 伝達関数の整数項
		static double[] b1 = new double[num]; // 伝達関数の z^-1項の係数　分子
		static double[] b2 = new double[num]; // 伝達関数の z^-2項の係数　分子
		double[] t1 = new double[num];// フィルターの遅延(段数分)
		double[] t2 = new double[num];// フィルタの遅延(段数分)
		
		static{
			// coffs must hold 6 * num values, six per section.
			for (int i=0; i<num; i++){
				k[i]=coffs[i*6+0];
				a1[i]=coffs[i*6+1];
				a2[i]=coffs[i*6+2];
				b0[i]=coffs[i*6+3];
				b1[i]=coffs[i*6+4];
				b2[i]=coffs[i*6+5];
			}
		}
		
		public double calc(double in_data) {
			double x = in_data;
			double y = 0;
			for (int i=0; i<num; i++){
				// The denominator is 1 + a1 z^-1 + a2 z^-2, so the feedback is subtracted.
				// k scales the numerator only.
				x-=a1[i]*t1[i]+a2[i]*t2[i];
				y=x * b0[i] * k[i] + b1[i] * k[i] * t1[i] + b2[i]*k[i]*t2[i];
				
				// Shifts the delays, then feeds this section's output into the next section.
				t2[i]=t1[i];
				t1[i]=x;
				x=y;
				
			}
			return y;		
		}
}
