package com.obletor.core.netcomm.msg;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 	Base abstract class for all message processors.
 * </p>
 *
 */
public abstract class AbstractMessageProcessor extends ChannelInboundHandlerAdapter {
    /**
     * Used to notify any component that cares about the messages processed during
     * a receive event.
     */
    protected List<MessageProcessedListener> listeners = new CopyOnWriteArrayList<>();
    
    private final static Logger LOG = LoggerFactory.getLogger(AbstractMessageProcessor.class);
    
    /*==================
      Inbound Handler Methods
    ==================*/
    
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object message) {
        // Any object other than a ReceiveMessage throws ClassCastException. The message is not
        // passed further down the pipeline.
        processMessage((ReceiveMessage) message);
    }
    
    /**
     * <p>
     * 	Calls the {@link ReceiveMessage#process()} method. This allows the message to do it's on processing
     *  with access it's member variables. 
     * </p>
     * 
     * @param message to be processed
     */
    protected void processMessage(ReceiveMessage message) {
        try {
            message.process();
            // Listeners are told only after process() returns normally. An exception thrown by a
            // listener is caught below and logged as a failure to process.
            notifyListeners(message);
        } catch (Exception e) {
            String msg = String.format("Failed to process message %s", message.getMessageType(), e);
            LOG.error(msg, e);
            // Rethrown so that Netty passes it to exceptionCaught further down the pipeline.
            throw e; //TODO: Possibly return an error message overlap network.
        }
    }
    
    /*===============
     * Public Methods
     *===============*/
    
    /**
     * <p>
     * 	Adds a listener. 
     * </p>
     *
     * @param listener
     */
    public void addListener(MessageProcessedListener listener) {
        // The copy-on-write list lets listeners be added while notifyListeners iterates.
        listeners.add(listener);
    }
    
    /*=================
      Protected Methods
    =================*/
    
    protected void notifyListeners(ReceiveMessage message) {
        for (MessageProcessedListener listener : listeners) {
            listener.messageProcessed(message);
        }
    }
}
