package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.Board;

/**
 * 트레이 화면의 페이지 썸네일이 되는 View.<br>
 * PageGridItemView를 가로로 3개 나열한다.
 */
public class PageThumbnailView extends LinearLayout {
	/** 썸네일의 월을 표시하는 TextView */
	private TextView monthView;
	/** 월을 표시/비표시를 결정한다 */
	private int monthVisibility;
	/** 월 문자열 */
	private String monthText;
	/** 표시할 페이지 List */
	private List<Board> pageList;
	/** PageThumbnailView를 구성할 View */
	private List<PageGridItemView> pageViews;
	/** PageThumbnailView를 클릭하면 발생하는 이벤트 */
	private OnClickListener thumbnailClickListener;
	
	/**
	 * Constractor
	 * @param context Context
	 * @param boardWidth Board 썸네일 너비
	 * @param boardHeight Board 썸네일 높이
	 */
	public PageThumbnailView(Context context, int boardWidth, int boardHeight) {
		// Builds one month label followed by three equal-width grid cells, so child 0 is always
		// the month label and children 1 to 3 are the page cells.
		super(context);
		// 각 변수 초기화
		this.setGravity(Gravity.LEFT);
		this.setOrientation(LinearLayout.HORIZONTAL);
		pageList = new ArrayList<Board>();
		pageViews = new ArrayList<PageGridItemView>();
		thumbnailClickListener = null;
		
		// 리소스
		Resources res = context.getResources();
		
		// 월을 표시하고 숨기는 TextView
		monthView = new TextView(context);
		monthView.setGravity(Gravity.LEFT);
		monthView.setPadding(0, res.getDimensionPixelSize(R.dimen.tray_month_padding_top), 0, res.getDimensionPixelSize(R.dimen.tray_month_padding_bottom));
		monthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.tray_month_textsize));
		monthView.setTextColor(res.getColor(R.color.tray_month));
		// Added first so the LinearLayout places it leftmost. onMeasure and onLayout hide it
		// during the base pass and then move the cells down below it.
		this.addView(monthView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		monthVisibility = View.VISIBLE;
		
		// The same value is used as the margin on all four sides of every cell. onMeasure and
		// onLayout read the first cell's margins as the margins for the whole row.
		int padding = res.getDimensionPixelSize(R.dimen.tray_pagegrid_padding);
		// pageViews에 3개의 PageGridItemView를 추가한다.
		for (int i = 0; i < 3; i++) {
			PageGridItemView gridView = new PageGridItemView(context);
			gridView.setBoardSize(boardWidth, boardHeight);
			// weight를 1로 하여 가로폭을 균등하게 나눈다.
			LinearLayout.LayoutParams params
				= new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			
			params.setMargins(padding, padding, padding, padding);
			this.addView(gridView, params);
			pageViews.add(gridView);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 월 TextView를 제외하고 먼저 측정한다.
		monthView.setVisibility(View.GONE);
		// Measuring with the label GONE stops the horizontal layout from giving it a share of the
		// width, so the three cells split the full width between them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		monthView.setVisibility(monthVisibility);
		
		// All cells share one size, so the first cell stands for the row. Example: label 40, cell
		// 100 and padding 8 give a height of 40 + 100 + 8 + 8 = 156.
		PageGridItemView view0 = pageViews.get(0);
		LinearLayout.LayoutParams gridLayoutParams = (LayoutParams) view0.getLayoutParams();
		int monthHeight = 0;
		// 날짜가 보일 때만 높이를 구한다.
		if (monthVisibility != View.GONE) {
			// The label is lined up with the first cell's margins. Example: a 300px-wide view with
			// padding 8 gives a label 284px wide.
			int width = getMeasuredWidth() - gridLayoutParams.leftMargin - gridLayoutParams.rightMargin;
			LinearLayout.LayoutParams monthLayoutParams = (LayoutParams) monthView.getLayoutParams();
			int mesureSpecWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int mesureSpecHeight = MeasureSpec.makeMeasureSpec(monthLayoutParams.height, MeasureSpec.UNSPECIFIED);
			monthView.measure(mesureSpecWidth, mesureSpecHeight);
			monthHeight = monthView.getMeasuredHeight();
		}
		
		// PageThumbnailView의 높이 = 월 + PageGridItemView의 높이 + 마진
		setMeasuredDimension(getMeasuredWidth(), (monthHeight + view0.getMeasuredHeight()
				+ gridLayoutParams.topMargin + gridLayoutParams.bottomMargin));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		monthView.setVisibility(View.GONE);
		// The base layout places the cells as a single row with the label hidden. The label is
		// then pinned to the top and every other child is shifted down by its bottom edge.
		super.onLayout(changed, l, t, r, b);
		monthView.setVisibility(monthVisibility);
		
		// INVISIBLE still reserves the label's height here and in onMeasure. Only GONE removes the
		// space.
		if (monthVisibility != View.GONE) {
			LinearLayout.LayoutParams gridLayoutParams = (LayoutParams) pageViews.get(0).getLayoutParams();
			int left = gridLayoutParams.leftMargin;
			int right = left + monthView.getMeasuredWidth();
			monthView.layout(left, 0, right, monthView.getMeasuredHeight());
			int offset = monthView.getBottom();
			
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				if (v == monthView) {
					continue;
				}
				int top = v.getTop() + offset;
				int bottom = v.getBottom() + offset;
				
				v.layout(v.getLeft(), top, v.getRight(), bottom);
			}
		}
	}
	
	/**
	 * 월의 표시, 비표시를 설정
	 * @param visibility View.VISIBLE / View.INVISIBLE / View.GONE
	 */
	public void setMonthVisibility(int visibility) {
		this.monthVisibility = visibility;
		
		refresh();
	}
	
	/**
	 * 월 문자열을 설정
	 * @param text 월 문자열
	 */
	public void setMonthText(String text) {
		this.monthText = text;
		
		refresh();
	}
	
	/**
	 * 표시할 Page List를 설정한다.
	 * 페이지가 없는 부분은 Visibility.INVISIBLE 표시가 됨
	 * @param pages 표시할 Page List
	 */
	public void setPageList(List<Board> pages) {
		// More than three pages is rejected. An empty list is accepted and hides all three cells.
		if (pages.size() > 3) {
			throw new IllegalArgumentException("maximum number of item is 3");
		}
		
		// The list is kept as given, not copied, so later changes by the caller show up on the
		// next refresh.
		this.pageList = pages;
		
		refresh();
	}
	
	/**
	 * pageViews를 갱신한다.
	 */
	private void refresh() {
		for (int i = 0; i < pageViews.size(); i++) {
			PageGridItemView view = pageViews.get(i);
			// Cells past the end of the list become INVISIBLE, so they keep their width and the
			// row stays aligned. They also stop reacting to clicks.
			if (i > pageList.size() - 1) {
				view.setVisibility(View.INVISIBLE);
				view.setOnClickListener(null);
			} else {
				view.setVisibility(View.VISIBLE);
				Board page = pageList.get(i);
				
				view.setPage(page);
				// 이벤트 셋팅
				if (thumbnailClickListener != null) {
					// The listener reads the Board back from the tag. Cells are wired only if a
					// listener was set before this refresh.
					view.setTag(page);
					view.setOnClickListener(thumbnailClickListener);
				}
			}
		}
		
		// TextView 설정
		monthView.setText(monthText);
		monthView.setVisibility(monthVisibility);
		
		requestLayout();
		invalidate();
	}
	
	/**
	 * 페이지 View가 클릭되었을 때의 이벤트를 설정한다.
	 * OnClick시에 Tag에 담기는 것은 Board VO이다. 
	 * @param listener OnClickListener
	 */
	public void setOnThumbnailClickListener(OnClickListener listener) {
		// Cells only pick up this listener on the next refresh, which setPageList, setMonthText or
		// setMonthVisibility trigger.
		this.thumbnailClickListener = listener;
	}
}
