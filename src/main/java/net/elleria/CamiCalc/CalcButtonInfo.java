/*
 * Plain holder pairing a button index with its print image, background colour and click listener;
 * the constructor only copies its four arguments.
 */
package net.elleria.CamiCalc;

import android.view.View;

/**
 * 計算機ボタンの情報のクラス
 */
public class CalcButtonInfo {

	public int BtnIndex;			// ボタンIndex
	public int BtnPrint;			// ボタンプリント画像
	public int BtnColor;			// ボタン背景色
	public View.OnClickListener BtnClick;	// クリックイベント


	// コンストラクタ
	public CalcButtonInfo(int index, int print, int color,
							   View.OnClickListener click) {
		super();

		BtnIndex = index;
		BtnPrint = print;
		BtnColor = color;
		BtnClick = click;
	}


}
