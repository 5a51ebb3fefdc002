package com.lanmerex.wosbblibrary.app.beans;

/**
 * Reply of the weather service; filled by Gson through the fields.
 */
public class Weather {
    /**
     * The lower-case name must match the reply's key. Gson maps fields by name, so renaming breaks
     * parsing.
     */
    private WeatherInfo weatherinfo;

    public WeatherInfo getWeatherinfo() {
        return weatherinfo;
    }

    public static class WeatherInfo {
        private String weather;//天气, 如 "晴"

        public String getWeather() {
            return weather;
        }
    }
}
