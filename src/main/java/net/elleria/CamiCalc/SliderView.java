/*
 * Snapping slider whose allowed stops are the marker images in an inflated layout. After each size
 * change the markers' left edges are collected into arPos and the thumb moves to the stored index,
 * so setSliderPos may be called before layout. A drag moves the thumb freely between the first and
 * last stop, and release snaps it to the nearest stop. Every thumb move re-derives SliderPos and
 * enlarges the label of that stop.
 */
package net.elleria.CamiCalc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import net.elleria.CamiCalc.pro.R;
import net.elleria.camilibrary.CLSmartLayout;
import net.elleria.camilibrary.CLTextView;

public class SliderView extends CLSmartLayout {

	private CLSmartLayout slParent;					// 親スマートレイアウト
	private CLSmartLayout slBase;					// ベースのスマートレイアウト
	private ImageView ivThumb;						// 移動つまみのイメージ

	private String sPackage;						// パッケージ名
	private int CntPos;								// 位置数
	private int SliderPos;							// 設定値
	private ArrayList<Integer> arPos;				// 位置情報リスト
	private float downPosX;							// ダウン位置（X）
	private float downPosY;							// ダウン位置（Y）
	private boolean bTouchCapt;						// タッチインタセプトありフラグ



	// コンストラクタ
	public SliderView(Context context) {
		super(context);

		initView(context);
	}

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}



	// ----- 初期設定

	// VIEW初期化処理
	private void initView(Context c) {
		int resId;


		// 位置情報リストを生成
		arPos = new ArrayList<Integer>();

		// 利用パッケージを取得
		sPackage = c.getPackageName();

		// 親スマートレイアウトを設定
		if (Extra == 1) {
			// CntPos must equal the number of ImgSlide and TxtSlide ids in the chosen layout,
			// numbered from 0.
			CntPos = 3;
			resId = R.layout.view_slider_1;
		} else {
			CntPos = 5;
			resId = R.layout.view_slider_2;
		}

		slParent = (CLSmartLayout)View.inflate(c, resId, this);

		// ベースのスマートレイアウトを取得
		slBase = (CLSmartLayout)findViewById(R.id.LayBase);
		slBase.setListener(onLayBase);

		// 移動つまみのイメージ
		ivThumb = (ImageView)findViewById(R.id.ImgThumb);


	}


	// ベースレイアウトのリスナー
	private CLSmartLayout.ICLSmartLayoutListener onLayBase = new CLSmartLayout.ICLSmartLayoutListener() {

		// サイズ変更
		@Override
		public void onSizeChanged(CLSmartLayout sl, int x, int y) {
			int i;
			int resId;
			View v;

			// 位置情報リストを生成
			arPos.clear();
			// Rebuilt on every size change because marker positions shift with the layout; the
			// drag clamp and getSliderPosIndex expect these to increase left to right.
			for (i = 0; i < CntPos; i++) {
				resId = getResources().getIdentifier(
							"ImgSlide" + i, "id", sPackage);
				v = findViewById(resId);
				arPos.add(v.getLeft());
			}

			// つまみの位置を更新
			setThumbViewIndex(SliderPos);
		}

		// 描画状態変更
		@Override
		public void onDrawState(CLSmartLayout sl) {
		}
	};



	// ----- イベント処理

	// タッチイベント
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Before the first layout arPos is empty; returning false leaves the touch unconsumed.
		if (arPos.size() < 2)
			return false;


		int action = event.getActionMasked();
		// Subtracting half the thumb width centres the thumb under the finger.
		int posX = (int)event.getX() - ivThumb.getWidth() / 2;

		// ダウン処理
		if (action == MotionEvent.ACTION_DOWN) {
			downPosX = event.getX();
			downPosY = event.getY();
			bTouchCapt = false;

		} else
		// ムーブ処理
		if (action == MotionEvent.ACTION_MOVE) {
			float dX = Math.abs(event.getX() - downPosX);
			float dY = Math.abs(event.getY() - downPosY);

			// 横方向の移動が大きい場合は、親ViewへのTouchイベントは不要
			if (!bTouchCapt && dX > dY) {
				// The drag starts only once horizontal travel beats vertical and passes 10 pixels;
				// from then the parent may not intercept, so vertical scrolling around the slider
				// still works.
				if (dX > 10.0f) {
					requestDisallowInterceptTouchEvent(true);
					bTouchCapt = true;
				}
			}

			// つまみを動かす
			if (bTouchCapt) {
				if (posX < arPos.get(0))
					posX = arPos.get(0);
				if (posX > arPos.get(arPos.size() - 1))
					posX = arPos.get(arPos.size() - 1);
				setThumbViewPos(posX);
			}

		} else
		// アップ処理
		if (action == MotionEvent.ACTION_UP) {
			// A tap without a drag also snaps to the nearest stop; posX is unclamped here, but
			// getSliderPosIndex maps anything outside the stops to the first or last index.
			requestDisallowInterceptTouchEvent(false);

			// つまみを離した後、設定値にあわせて移動
			setThumbViewIndex(getSliderPosIndex(posX));
		}

		return true;
	}


	// 画面上のつまみの位置から設定値を取得
	private int getSliderPosIndex(int x) {
		int i;
		int x1, x2;

		for (i = 1; i < arPos.size(); i++) {
			x1 = arPos.get(i - 1);
			x2 = arPos.get(i);
			// Picks the stop whose midpoint interval holds x; e.g. with stops at 0, 100 and 200, x
			// 40 gives 0, x 60 gives 1 and x 180 gives 2.
			if (x < (x2 - x1) / 2 + x1)
				return i - 1;
		}

		return arPos.size() - 1;
	}


	// つまみの位置により、設定値の文字を強調表示
	private void emphasisSliderText(int posX) {
		int i;
		int resId;
		CLTextView tv;

		// Updated as a side effect of every thumb move, so getSliderPos follows the drag.
		SliderPos = getSliderPosIndex(posX);

		for (i = 0; i < arPos.size(); i++) {
			resId = getResources().getIdentifier(
						"TxtSlide" + i, "id", sPackage);
			tv = (CLTextView)findViewById(resId);
			if (i == SliderPos) {
				tv.changeTextSize(35);
				tv.setTextColor(0xFF80FF80);
			} else {
				tv.changeTextSize(25);
				tv.setTextColor(0x80FFFFFF);
			}
		}
	}

	// つまみを指定位置に配置
	private void setThumbViewPos(int x) {
		CLSmartLayout.LayoutParams lp;

		lp = (CLSmartLayout.LayoutParams)ivThumb.getLayoutParams();
		lp.setFrame(CLSmartLayout.LayoutParams.FRAME_X, x + "P");
		lp.applyToView(ivThumb);

		// 強調テキストを設定
		emphasisSliderText(x);
	}

	private void setThumbViewIndex(int i) {
		int x;

		// Ignores indices outside the collected stops, including any index set before the first
		// layout.
		if (i >= 0 && i < arPos.size()) {
			x = arPos.get(i);
			setThumbViewPos(x);
		}
	}



	// ----- 外部から呼び出すメソッド


	// インデックス値を返す
	public int getSliderPos() {
		return SliderPos;
	}

	// インデックス値を設定
	public void setSliderPos(int i) {
		SliderPos = i;

		// つまみの位置を更新
		setThumbViewIndex(SliderPos);
	}



}
