package app.store

/**
 * Produces data on request.
 */
interface Producer<T> {
    /**
     * This suspends, so it is called from a coroutine. input carries the request.
     */
    suspend fun produce(input: ProduceInput): T
}

/**
 * What a production is asked with; the producer's block runs with it as receiver.
 */
class ProduceInput
