// Stand-in for the .NET MAUI runtime's application class, which hosts the app on a device.
// That host is not rebuilt here: this plain Application lets the app's own class run.
package crc6488302ad6e9e4df1a;

public class MauiApplication extends android.app.Application {
}
