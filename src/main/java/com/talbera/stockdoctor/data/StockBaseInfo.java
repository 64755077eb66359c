/*
 * Holds one stock's quote and derives display text from it: change, change percent and two-decimal
 * prices, each measured against the previous close in tomm_shoupan_price.
 */
package com.talbera.stockdoctor.data;

/**
 * 股票基本信息
 */
public class StockBaseInfo {

	public String name;
	/** 不带市场前缀的代码，如600000 */
	public String shortCode;
	/** 今开 */
	public double today_kaipan_price;
	/** 昨收 */
	public double tomm_shoupan_price;
	public double today_max_price;
	public double today_min_price;
	/** 换手率 */
	public String turnoverRate = "";
	public int timeValue;
	/** 行情是否有效（停牌为无效），编辑模式的空行也为无效 */
	public boolean isVailed = true;
	/** 是否融资融券标的 */
	public boolean rongzhi;
	public String design_9x_value;

	/** 带市场前缀的代码，如sh600000 */
	private String stockCode;
	private double currPrice;
	private int top;

	public StockBaseInfo() {
	}

	public StockBaseInfo(boolean isVailed) {
		this.isVailed = isVailed;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
		// Drops the two-letter market prefix: "sh600000" gives "600000"; a code shorter than two
		// characters throws.
		shortCode = stockCode.substring(2);
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setCurrPrice(double currPrice) {
		this.currPrice = currPrice;
	}

	public String getCurrPrice() {
		// Unformatted, so 10.5 gives "10.5", where getCurrPriceText gives "10.50".
		return String.valueOf(currPrice);
	}

	public String getCurrPriceText() {
		return format(currPrice);
	}

	/** 涨跌额：现价减昨收 */
	public double getDoubleCha() {
		return currPrice - tomm_shoupan_price;
	}

	public String getCha() {
		return format(getDoubleCha());
	}

	public String getChaPercent() {
		// A zero previous close would divide by zero, so it shows "0.00%" instead.
		if (tomm_shoupan_price == 0)
			return format(0) + "%";
		// Example: price 10.5 against a previous close of 10 gives 0.5 * 100 / 10 = "5.00%".
		return format(getDoubleCha() * 100 / tomm_shoupan_price) + "%";
	}

	public String getTurnoverRate() {
		return turnoverRate;
	}

	/** 指数（sh000xxx、sz399xxx）不是个股 */
	public boolean isStock() {
		// Needs setStockCode first; for example "sh000001" counts as an index and "sh600000" as a
		// stock.
		return !(stockCode.startsWith("sh000") || stockCode.startsWith("sz399"));
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public static String format(double value) {
		// Uses the default locale, so the decimal mark follows the device settings.
		return String.format("%.2f", value);
	}
}
