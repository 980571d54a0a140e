import com.ai.aicache.CacheUtil;
import com.ai.aicache.RedisUtil;
import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;

/**
 * Starts a trace through the client API, calls the AiCache stand-ins (which the agent wraps),
 * and finishes the trace: the agent prints the parent trace and its children.
 */
public class Example {

    public static void main(String[] args) {
        Log4xClient client = Log4xManager.client();
        Trace order = client.getTrace();
        order.setServiceName("Example.placeOrder");
        order.setCallType("LOCAL");
        client.startTrace(order);

        CacheUtil.writeString("ORDER", "1001", "new");
        RedisUtil.hset("ORDER", "1001", "state", CacheUtil.readString("ORDER", "1001"));

        client.finishTrace(true);
    }
}
