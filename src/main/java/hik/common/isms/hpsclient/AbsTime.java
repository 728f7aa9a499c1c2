package hik.common.isms.hpsclient;

import android.support.annotation.Keep;

/**
 * 定义数据详细时间(时分秒等)
 */
@Keep
public class AbsTime {
    /**
     * 年
     */
    private int dwYear = 0;

    /**
     * 月
     */
    private int dwMonth = 0;

    /**
     * 日
     */
    private int dwDay = 0;

    /**
     * 时
     */
    private int dwHour = 0;

    /**
     * 分
     */
    private int dwMinute = 0;

    /**
     * 秒
     */
    private int dwSecond = 0;

    /**
     * 获取年
     * @return 年
     */
    public int getYear() { return dwYear; }

    /**
     * 设置年
     * @param dwYear 年
     */
    public void setYear(int dwYear) { this.dwYear = dwYear; }

    /**
     * 获取月
     * @return 月
     */
    public int getMonth() { return dwMonth; }

    /**
     * 设置月
     * @param dwMonth 月
     */
    public void setMonth(int dwMonth) { this.dwMonth = dwMonth; }

    /**
     * 获取日
     * @return 日
     */
    public int getDay() { return dwDay; }

    /**
     * 设置日
     * @param dwDay 日
     */
    public void setDay(int dwDay) { this.dwDay = dwDay; }

    /**
     * 获取小时
     * @return 小时
     */
    public int getHour() { return dwHour; }

    /**
     * 设置小时
     * @param dwHour 小时
     */
    public void setHour(int dwHour) { this.dwHour = dwHour; }

    /**
     * 获取分钟
     * @return 分钟
     */
    public int getMinute() { return dwMinute; }

    /**
     * 设置分钟
     * @param dwMinute 分钟
     */
    public void setMinute(int dwMinute) { this.dwMinute = dwMinute; }

    /**
     * 获取秒
     * @return 秒
     */
    public int getSecond() { return dwSecond; }

    /**
     * 设置秒
     * @param dwSecond 秒
     */
    public void setSecond(int dwSecond) { this.dwSecond = dwSecond; }

    /**
     * 以名值对的方式打印类的信息
     * @return String
     */
    @Override
    public String toString() {
        // Fields print as raw ints with no padding or range check, since the setters accept any
        // value. An unset instance prints dwYear=0 through dwSecond=0, and month 3 prints as
        // dwMonth=3.
        return "AbsTime{" +
                "dwYear=" + dwYear +
                ", dwMonth=" + dwMonth +
                ", dwDay=" + dwDay +
                ", dwHour=" + dwHour +
                ", dwMinute=" + dwMinute +
                ", dwSecond=" + dwSecond +
                '}';
    }
}
