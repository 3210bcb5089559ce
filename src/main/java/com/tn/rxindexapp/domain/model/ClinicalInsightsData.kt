/*
 * Bundles clinical insights content (trending medications, chart points and a summary sentence),
 * with a companion factory that returns a fixed sample.
 */
package com.tn.rxindexapp.domain.model

data class ClinicalInsightsData(
    val trendingMedications: List<TrendingMedication>,
    val chartData: List<ChartDataPoint>,
    val trendingText: String
) {
    companion object {
        /**
         * Each call builds a new instance from hard-coded values: five medications listed in
         * descending number order, five points for Mon to Fri, and a fixed sentence.
         */
        fun mock() = ClinicalInsightsData(
            trendingMedications = listOf(
                TrendingMedication("Paracetamol", 1250),
                TrendingMedication("Amoxicillin", 980),
                TrendingMedication("Omeprazole", 750),
                TrendingMedication("Metformin", 620),
                TrendingMedication("Aspirin", 580)
            ),
            chartData = listOf(
                ChartDataPoint("Mon", 120),
                ChartDataPoint("Tue", 150),
                ChartDataPoint("Wed", 180),
                ChartDataPoint("Thu", 140),
                ChartDataPoint("Fri", 200)
            ),
            trendingText = "Trending: Seasonal antibiotics and allergy medication searches have increased by 15% this week."
        )
    }
}
