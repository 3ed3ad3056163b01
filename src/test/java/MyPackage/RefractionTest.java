/*
 * Launches the simulation window through main, then drives it through its own Swing buttons and
 * slider, found by their text, and reads its private fields e, hx, hy, timer, image and ySource by
 * reflection. Every interaction goes through call, which runs the work on the event dispatch
 * thread and waits, so each assertion sees settled state. Tests press start and then pause, and
 * step calls actionPerformed directly, so the step count is exact and the running timer adds none.
 * Each test gets a fresh window, and close stops its timer and disposes it.
 */
package MyPackage;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives the window that main opens through its own buttons, radio buttons and slider. The timer is
// paused with the button and the simulation stepped with the frame's own timer callback.
public class RefractionTest {

   private static final int COLUMN = 64; // the source column, a quarter of the 256 columns
   /**
    * Set anew by open before each test and used by every helper.
    */
   private Refraction frame;

   @Before
   public void open() throws Exception {
      Refraction.main( new String[ 0 ] );
      // The lookup runs on the event thread, after any work main has already queued there.
      frame = call( () -> {
         for ( Frame f : Frame.getFrames() ) {
            // Windows from earlier tests are disposed and so not visible, which makes the
            // visibility check pick this test's window.
            if ( f instanceof Refraction && f.isVisible() ) return (Refraction) f;
         }
         return null;
      } );
      assertNotNull( "main shows the window", frame );
   }

   @After
   public void close() throws Exception {
      call( () -> {
         // The field stays null until the first start, as the slider test checks before it presses
         // start.
         Timer timer = field( "timer" );
         if ( timer != null ) timer.stop();
         frame.dispose();
         return null;
      } );
   }

   @Test
   public void mainShowsNimbusWindowWithFieldLeftOfControls() throws Exception {
      assertEquals( "Nimbus", UIManager.getLookAndFeel().getName() );
      // The field is drawn at two pixels per cell, so its 256 columns span 512 pixels.
      int fieldRight = frame.getContentPane().getLocationOnScreen().x + 512;
      for ( String text : new String[] { "start", "reset", "pulse", "cont." } ) {
         assertTrue( text, find( text ).getLocationOnScreen().x >= fieldRight );
      }
      assertTrue( slider().getLocationOnScreen().x >= fieldRight );
   }

   @Test
   public void startClearsFieldRunsTimerAndDrawsTheSpreadingPulse() throws Exception {
      // This is the live array, so the check after start shows start zeroes it in place.
      double[][] e = e();
      e[ 0 ][ 0 ] = 5;
      AbstractButton button = find( "start" );
      click( button );
      Timer timer = field( "timer" );
      assertTrue( timer.isRunning() );
      assertEquals( 50, timer.getDelay() );
      assertEquals( "pause", button.getText() );
      assertEquals( 0, e[ 0 ][ 0 ], 0 );
      // Pausing right away leaves step as the only thing that advances the field.
      click( button );
      step( 35 );
      BufferedImage image = field( "image" );
      // Pixel rows 256 and 257 are cell row 128, the boundary between the media, drawn gray across
      // the width.
      assertEquals( Color.gray.getRGB(), image.getRGB( 100, 2 * 128 ) );
      assertEquals( Color.gray.getRGB(), image.getRGB( 500, 2 * 128 + 1 ) );
      int red = 0, blue = 0, green = 0;
      for ( int y = 0; y < 256; y++ ) {
         for ( int x = 0; x < 256 && y != 128; x++ ) {
            // Cell (x, y) is sampled at the lower-right pixel of its 2 by 2 block.
            Color c = new Color( image.getRGB( 2 * x + 1, 2 * y + 1 ) );
            if ( e[ y ][ x ] > 0.1 ) {
               red++;
               assertTrue( c.getRed() > 0 && c.getBlue() == 0 );
            } else if ( e[ y ][ x ] < -0.1 ) {
               blue++;
               assertTrue( c.getBlue() > 0 && c.getRed() == 0 );
            }
            double magnitude = Math.abs( e[ y ][ x ] );
            if ( magnitude > 0.6 ) {
               green++;
               assertTrue( c.getGreen() > 0 );
            } else if ( magnitude < 0.5 ) {
               assertEquals( 0, c.getGreen() );
            }
         }
      }
      assertTrue( red + " " + blue + " " + green, red > 0 && blue > 0 && green > 0 );

      // Slider value v places the source at row 128 - v, so 100 gives 28, -30 gives 158 and -100
      // gives 228.
      int row = 128 - 50; // the slider's default value is 50
      step( 25 );
      // After 35 + 25 = 60 steps the front can be at most 60 cells out, so column 64 + 61 must
      // still be zero.
      assertTrue( "front has left the source", Math.abs( e[ row ][ COLUMN + 15 ] ) > 1e-3 );
      assertEquals( "front is no further than one cell a step", 0, e[ row ][ COLUMN + 61 ], 0 );
      // Rows 130 and 132 lie just below the boundary row 128, inside the dense medium.
      assertTrue( "dense medium not reached yet", Math.abs( e[ 130 ][ COLUMN ] ) < 1e-3 );
      step( 100 );
      assertTrue( "pulse reaches the dense medium", Math.abs( e[ 132 ][ COLUMN ] ) > 1e-2 );
   }

   @Test
   public void pauseFreezesAndResumeContinuesWithoutClearing() throws Exception {
      AbstractButton button = find( "start" );
      click( button );
      // With a 50 ms delay the real timer ticks about six times here.
      Thread.sleep( 300 );
      click( button );
      Timer timer = field( "timer" );
      assertFalse( timer.isRunning() );
      assertEquals( "start", button.getText() );
      double[][] paused = copy( e() );
      Thread.sleep( 300 );
      assertArrayEquals( paused, call( () -> copy( e() ) ) );
      // Clicking and copying in one event-thread task leaves no chance for a tick between resume
      // and snapshot.
      double[][] resumed = call( () -> {
         button.doClick();
         return copy( e() );
      } );
      assertArrayEquals( "resume keeps the field", paused, resumed );
      assertTrue( timer.isRunning() );
      assertEquals( "pause", button.getText() );
      // Waits up to 40 × 50 ms for the first tick after resume.
      for ( int i = 0; i < 40 && Arrays.deepEquals( paused, call( () -> copy( e() ) ) ); i++ ) {
         Thread.sleep( 50 );
      }
      assertFalse( "resumed field moves", Arrays.deepEquals( paused, call( () -> copy( e() ) ) ) );
   }

   @Test
   public void resetClearsFieldAndRereadsSliderWithoutStoppingTimer() throws Exception {
      click( "start" );
      // The whole sequence runs in one task, so the running timer cannot tick in the middle of it.
      // The extra step gives reset a nonzero source cell to clear.
      call( () -> {
         frame.actionPerformed( null );
         slider().setValue( -30 );
         find( "reset" ).doClick();
         for ( String name : new String[] { "e", "hx", "hy" } ) {
            for ( double[] row : (double[][]) field( name ) ) {
               for ( double v : row ) assertEquals( name, 0, v, 0 );
            }
         }
         assertTrue( ( (Timer) field( "timer" ) ).isRunning() );
         // While running, the button reads pause, and clicking it stops the timer before the row
         // check steps by hand.
         find( "pause" ).doClick();
         return null;
      } );
      assertSourceRow( 158 );
   }

   @Test
   public void sliderEndsPlaceSourceInEachMediumAndDenseIsSlower() throws Exception {
      click( "reset" ); // before the first start: nothing runs and nothing fails
      assertNull( field( "timer" ) );
      setSlider( 100 );
      click( "start" );
      click( "pause" );
      assertSourceRow( 28 );
      // One step from assertSourceRow plus 59 gives 60 steps, the same count used for the dense
      // side below.
      step( 59 );
      int rare = front( 28 );
      step( 40 );
      assertTrue( "the top border absorbs the pulse", Math.abs( e()[ 8 ][ COLUMN ] ) < 0.01 );
      setSlider( -100 );
      step( 1 );
      // Row 228 is where -100 would put the source, so a zero there shows a plain step ignores the
      // new slider value.
      assertEquals( "the slider is read only on start or reset", 0, e()[ 228 ][ COLUMN ], 0 );
      click( "reset" );
      assertSourceRow( 228 );
      step( 59 );
      int dense = front( 228 );
      assertTrue( rare + " vs " + dense, dense > 5 && dense < 0.7 * rare );
      step( 100 ); // the pulse has met the bottom border, 28 rows below the source
      assertTrue( "the bottom border absorbs the pulse", asymmetry( true, 228 ) < 0.01 );
      step( 160 ); // and the left border, 64 columns from the source
      assertTrue( "the dense side borders absorb the pulse", asymmetry( false, COLUMN ) < 0.005 );
   }

   @Test
   public void sourceKindRepeatsAndSwitchesMidRun() throws Exception {
      click( "start" );
      click( "pause" );
      double[] pulse = sourceValues( 330 );
      // The pulse repeats with a period of 160 steps.
      for ( int t = 0; t < 170; t++ ) assertEquals( pulse[ t ], pulse[ t + 160 ], 0 );
      assertTrue( "the pulse changes sign", min( pulse ) < -0.5 && max( pulse ) > 0.5 );
      click( "cont." );
      click( "reset" );
      double[] cont = sourceValues( 64 );
      for ( int t = 0; t < 32; t++ ) {
         assertEquals( cont[ t ], cont[ t + 32 ], 1e-12 );
         // The continuous source repeats every 32 steps and changes sign every 16.
         assertEquals( -cont[ t ], cont[ ( t + 16 ) % 64 ], 1e-12 );
      }
      assertEquals( 2, max( cont ), 1e-12 );

      click( "pulse" );
      click( "reset" );
      step( 100 );
      click( "cont." );
      double[] switched = sourceValues( 40 );
      // The source phase keeps counting steps since reset: after 100 pulse steps, continuous step
      // i equals cont[(100 + i) % 32], so i = 0 matches cont[4].
      for ( int i = 0; i < 40; i++ ) assertEquals( cont[ ( 100 + i ) % 32 ], switched[ i ], 1e-12 );
      click( "pulse" );
      double[] back = sourceValues( 10 );
      // After 140 steps the check compares back[i] with pulse[12 + i].
      for ( int i = 0; i < 10; i++ ) assertEquals( pulse[ 140 % 32 + i ], back[ i ], 0 );
   }

   // the value the source writes on each of n steps
   private double[] sourceValues( int n ) throws Exception {
      int row = field( "ySource" );
      double[] values = new double[ n ];
      for ( int i = 0; i < n; i++ ) {
         step( 1 );
         values[ i ] = e()[ row ][ COLUMN ];
      }
      return values;
   }

   // After one step from a cleared field only the source cell is nonzero.
   private void assertSourceRow( int row ) throws Exception {
      step( 1 );
      double[][] e = e();
      for ( int y = 0; y < e.length; y++ ) {
         for ( int x = 0; x < e[ y ].length; x++ ) {
            assertEquals( y + "," + x, y == row && x == COLUMN, e[ y ][ x ] != 0 );
         }
      }
   }

   // The largest difference in the dense medium between cells mirrored about a row or a column
   // through the source. The field stays symmetric there until a border reflects the pulse.
   private double asymmetry( boolean aboutRow, int at ) throws Exception {
      double[][] e = e();
      double most = 0;
      for ( int y = 129; y < 256; y++ ) {
         for ( int x = 0; x < 256; x++ ) {
            // The mirror index is 2 * at - y. With at = 228, row 250 pairs with row 206. Only
            // pairs with both cells in rows 129 to 255 are compared.
            int my = aboutRow ? 2 * at - y : y, mx = aboutRow ? x : 2 * at - x;
            if ( my > 128 && my < 256 && mx >= 0 && mx < 256 ) most = Math.max( most, Math.abs( e[ y ][ x ] - e[ my ][ mx ] ) );
         }
      }
      return most;
   }

   // how far along its row the field has spread from the source
   private int front( int row ) throws Exception {
      double[] cells = e()[ row ];
      int d = cells.length - 1 - COLUMN;
      while ( Math.abs( cells[ COLUMN + d ] ) <= 1e-3 ) d--;
      return d;
   }

   private void setSlider( int value ) throws Exception {
      call( () -> { slider().setValue( value ); return null; } );
   }

   private void click( String text ) throws Exception {
      click( find( text ) );
   }

   private static void click( AbstractButton button ) throws Exception {
      call( () -> { button.doClick(); return null; } );
   }

   private void step( int n ) throws Exception {
      call( () -> {
         for ( int i = 0; i < n; i++ ) frame.actionPerformed( null );
         return null;
      } );
   }

   private AbstractButton find( String text ) {
      return (AbstractButton) find( frame, c -> c instanceof AbstractButton && text.equals( ( (AbstractButton) c ).getText() ) );
   }

   private JSlider slider() {
      return (JSlider) find( frame, c -> c instanceof JSlider );
   }

   /**
    * Searches depth first in component order and returns the first match, or null when nothing
    * matches.
    */
   private static Component find( Container c, Predicate<Component> wanted ) {
      for ( Component child : c.getComponents() ) {
         Component found = wanted.test( child ) ? child
               : child instanceof Container ? find( (Container) child, wanted ) : null;
         if ( found != null ) return found;
      }
      return null;
   }

   private double[][] e() throws Exception {
      return field( "e" );
   }

   @SuppressWarnings( "unchecked" )
   private <T> T field( String name ) throws Exception {
      Field f = Refraction.class.getDeclaredField( name );
      f.setAccessible( true );
      return (T) f.get( frame );
   }

   /**
    * invokeAndWait wraps an Error thrown by the task, such as an assertion failure, in
    * InvocationTargetException. Checked and runtime exceptions are caught here and rethrown
    * unchanged on the test thread.
    */
   private static <T> T call( Callable<T> task ) throws Exception {
      AtomicReference<T> result = new AtomicReference<>();
      AtomicReference<Exception> failure = new AtomicReference<>();
      EventQueue.invokeAndWait( () -> {
         try {
            result.set( task.call() );
         } catch ( Exception ex ) {
            failure.set( ex );
         }
      } );
      if ( failure.get() != null ) throw failure.get();
      return result.get();
   }

   /**
    * Clones each row, so later steps do not change the snapshot.
    */
   private static double[][] copy( double[][] a ) {
      return Arrays.stream( a ).map( double[]::clone ).toArray( double[][]::new );
   }

   /**
    * Throws on an empty array, but is only called here with arrays that are not empty.
    */
   private static double max( double[] a ) {
      return Arrays.stream( a ).max().getAsDouble();
   }

   private static double min( double[] a ) {
      return Arrays.stream( a ).min().getAsDouble();
   }
}
