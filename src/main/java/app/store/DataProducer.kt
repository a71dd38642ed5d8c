/*
 * Producer whose produce runs the stored lambda with the given ProduceInput as its receiver.
 */
package app.store

internal class DataProducer<T>(
    private val produceNewData: ProduceInput.() -> T,
) : Producer<T> {
    override suspend fun produce(input: ProduceInput): T = input.produceNewData()
}
