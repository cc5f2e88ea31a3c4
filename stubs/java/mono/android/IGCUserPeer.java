// Stand-in for the Mono runtime's peer interface (not rebuilt): the two methods that
// brarerix.MainApplication implements.
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
