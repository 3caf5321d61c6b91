package com.obletor.app.ui.controller.transport;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.click.ClickTonePlayer;
import com.obletor.app.audio.master.MasterOutput;
import com.obletor.app.audio.sequencer.AudioDetectionControl;
import com.obletor.app.audio.sequencer.LoopMode;
import com.obletor.app.audio.sequencer.PartModeSequencer;
import com.obletor.app.audio.sequencer.RunState;
import com.obletor.app.ui.util.JavaFxRunner;
import com.obletor.app.ui.util.LevelScrollHandler;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.ScrollEvent;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;

/**
 * Controller class for the transport bar view.
 */
@Singleton
public class TransportController
{

    /**
     * The play button.
     */
    @FXML
    private ToggleButton play;

    /**
     * The record button.
     */
    @FXML
    private ToggleButton record;

    /**
     * The auto-record button.
     */
    @FXML
    private ToggleButton autoRecord;

    /**
     * The play-with-click button.
     */
    @FXML
    private ToggleButton clickEnabled;

    /**
     * The "outer loop" mode button.
     */
    @FXML
    private ToggleButton outerLoopMode;

    /**
     * The master volume slider.
     */
    @FXML
    private Slider masterVolume;

    /**
     * The icon for the (Started) Play button.
     */
    private static final Polygon SQUARE = createSquare();

    /**
     * The icon for the (Stopped) Play button.
     */
    private static final Polygon TRIANGLE = createTriangle();

    /**
     * The icon for the Record button.
     */
    private static final Circle CIRCLE = createCircle();

    /**
     * The run state (i.e play, record).
     */
    private final RunState runState;

    /**
     * the audio detection control used to handle auto-record.
     */
    private final AudioDetectionControl audioDetector;

    /**
     * The click tone player.
     */
    private final ClickTonePlayer clickTonePlayer;

    /**
     * The JavaFX runner used to run code on the JavaFX Application Thread.
     */
    private final JavaFxRunner javaFxRunner;

    /**
     * The part-mode sequencer.
     */
    private final PartModeSequencer partModeSequencer;

    /**
     * The master output.
     */
    private final MasterOutput masterOutput;

    /**
     * Constructor.
     *
     * @param runState         the run state (i.e play, record)
     * @param audioDetector    the audio detection control used to handle auto-record
     * @param clickTonePlayer  the click tone player
     * @param partModeSequencer the audio sequencer
     * @param masterOutput     the master output
     * @param javaFxRunner     the JavaFX runner used to run code on the JavaFX Application Thread.
     */
    @Inject
    public TransportController(RunState runState, AudioDetectionControl audioDetector,
            ClickTonePlayer clickTonePlayer, PartModeSequencer partModeSequencer, MasterOutput masterOutput,
            JavaFxRunner javaFxRunner)
    {
        this.runState = runState;
        this.audioDetector = audioDetector;
        this.clickTonePlayer = clickTonePlayer;
        this.partModeSequencer = partModeSequencer;
        this.masterOutput = masterOutput;
        this.javaFxRunner = javaFxRunner;
    }

    /**
     * Initialize this controller.
     */
    @FXML
    public void initialize()
    {
        // Bidirectional bindings: clicking a control changes the model, and model changes made
        // elsewhere move the control. At bind time each control takes the model's current value.
        play.selectedProperty().bindBidirectional(runState.playing());
        record.selectedProperty().bindBidirectional(runState.recording());
        autoRecord.selectedProperty().bindBidirectional(audioDetector.enabled());
        clickEnabled.selectedProperty().bindBidirectional(clickTonePlayer.clickEnabled());
        masterVolume.valueProperty().bindBidirectional(masterOutput.volumeProperty());
        // Only a change of selection sets the loop mode; the button's initial state is not pushed
        // to the sequencer here.
        outerLoopMode.selectedProperty().addListener(this::setLoopMode);

        masterVolume.addEventHandler(ScrollEvent.ANY, new LevelScrollHandler(masterVolume));

        // Runs after the bindings above, so the initial styles and icons reflect the values taken
        // from the bound model properties.
        bindButtonStyles();
    }

    /**
     * Set the loop mode in response to the loop mode button state.
     *
     * @param observable    the observable for the loop mode button (not used)
     * @param oldValue      the loop mode button selection state (not used)
     * @param newValue      the new loop mode button selection state
     */
    private void setLoopMode(ObservableValue<?> observable, Boolean oldValue, Boolean newValue)
    {
        // Selected means outer loop and unselected means inner loop; this button sets no other
        // mode.
        if (newValue)
        {
            partModeSequencer.setPlayLoopMode(LoopMode.OUTER_LOOP);
        }
        else
        {
            partModeSequencer.setPlayLoopMode(LoopMode.INNER_LOOP);
        }
    }

    /**
     * Bind the button states and their associated styles and icons.
     */
    private void bindButtonStyles()
    {
        setStateStyles(play, "transport-playing", "transport-not-playing", SQUARE, TRIANGLE);
        setStateStyles(record, "transport-recording", "transport-not-recording", SQUARE, CIRCLE);
        setStateStyles(outerLoopMode, "loop-mode-outer", "loop-mode-inner", TransportIcons.OUTER_LOOP_ICON,
                TransportIcons.INNER_LOOP_ICON);
        setStateStyles(clickEnabled, "click-tone-disable", "click-tone-enabled", TransportIcons.CLICK_TONE_ON,
                TransportIcons.CLICK_TONE_OFF);
        setStateStyles(autoRecord, "click-tone-enabled", "click-tone-enabled", TransportIcons.AUTO_RECORD_ON,
                TransportIcons.AUTO_RECORD_OFF);
    }

    /**
     * Bind the toggle button style and icon to the current selection state.
     *
     * @param toggleButton the button bound to the style/icon
     * @param activeStyle the style associated with the button in its currently selected state
     * @param inactiveStyle the style associated with the button in an unselected state
     * @param activeIcon the icon displayed when the button is in its selected state
     * @param inactiveIcon the icon displayed when the button is in an unselected state
     */
    private void setStateStyles(ToggleButton toggleButton, String activeStyle, String inactiveStyle,
            Node activeIcon, Node inactiveIcon)
    {
        BooleanProperty buttonSelected = toggleButton.selectedProperty();
        // Later selection changes update the style and icon through the runner on the JavaFX
        // Application Thread, so model changes from any thread reach the button there.
        buttonSelected.addListener((button, oldValue, isSelected) -> {

            javaFxRunner.runLater(() -> {
                if (isSelected)
                {
                    // The opposite class is removed before the new one is added, so only one of
                    // the pair is present, and removing an absent class has no effect. When both
                    // names are equal, the remove-then-add leaves a single copy.
                    toggleButton.getStyleClass().remove(inactiveStyle);
                    toggleButton.getStyleClass().add(activeStyle);
                    toggleButton.setGraphic(activeIcon);
                }
                else
                {
                    toggleButton.getStyleClass().remove(activeStyle);
                    toggleButton.getStyleClass().add(inactiveStyle);
                    toggleButton.setGraphic(inactiveIcon);
                }
            });
        });

        // The listener fires only on changes, so the style and icon for the current state are
        // applied here straight away.
        if (buttonSelected.get())
        {
            toggleButton.getStyleClass().add(activeStyle);
            toggleButton.setGraphic(activeIcon);
        }
        else
        {
            toggleButton.getStyleClass().add(inactiveStyle);
            toggleButton.setGraphic(inactiveIcon);
        }
    }

    /**
     * Creates the square icon (used by play and record when they are started).
     *
     * @return the square icon.
     */
    private static Polygon createSquare()
    {
        // A 30 by 30 square centred on the origin, the same size as the circle.
        Polygon square = new Polygon(15, 15, 15, -15, -15, -15, -15, 15);
        return setStrokeAndFill(square);
    }

    /**
     * Creates the circle icon (used by record when not active).
     *
     * @return the circle icon.
     */
    private static Circle createCircle()
    {
        // Radius 15 gives a 30-unit diameter, matching the square.
        return setStrokeAndFill(new Circle(15));
    }

    /**
     * Creates the triangle icon (used by play when not active).
     *
     * @return the triangle icon.
     */
    private static Polygon createTriangle()
    {
        // Points right: the base runs from (-25,-15) to (-25,15) and the tip sits at (5,0), making
        // it 30 units wide and tall. The translation moves it 3 units right when drawn without
        // changing its layout bounds.
        Polygon triangle = new Polygon(-25, -15, 5, 0, -25, 15);
        triangle.setTranslateX(3);
        return setStrokeAndFill(triangle);
    }

    /**
     * Sets the stroke and the fill for the shape. The stroke and fill color are set by the "transport-shape" style
     * class.
     *
     * @param <T> the shape
     * @param shape the shape object
     * @return the shape
     */
    private static <T extends Shape> T setStrokeAndFill(T shape)
    {
        // Only a style class is added here; the colours come from the stylesheet rule for
        // transport-shape.
        shape.getStyleClass().add("transport-shape");
        return shape;
    }
}
