/* Statistics client: the entry tree, one entry with its filters and its data containers. */
(function( w ) {
    var S = w.statistics, doc = document, EMBED = '/api/statistics/embedded/';

    function links( el, href, label ) {
        var l = S.part( el, 'links' );
        if( l ) {
            l.appendChild( S.frag( 'externallinks.html', { href: href, label: label } ) );
        }
    }

    // one data container: title, body; reload() fetches its data with the current filter settings
    S.openContainer = function( parent, id, title, settings, embedded ) {
        var box = S.frag( 'statisticdatacontainer.html', { id: id, title: title, loading: S.msg( 'statistics.loading' ) } );
        var body = S.part( box, 'cbody' ), seq = 0;
        parent.appendChild( box );
        if( !embedded ) {
            links( box, EMBED + 'entry/' + encodeURIComponent( id ), S.msg( 'statistics.embed.entry' ) );
        }
        function reload() {
            var n = ++seq;
            box.classList.add( 'st-busy' );
            return S.loadContainer( id, settings ).then( function( r ) {
                if( n === seq ) {
                    body.textContent = '';
                    S.render( body, r && r.type, r && r.data );
                }
            } ).catch( function( e ) {
                if( n === seq ) {
                    body.textContent = '';
                    S.error( body, e );
                }
            } ).then( function() {
                box.classList.remove( 'st-busy' );
            } );
        }
        reload();
        return { el: box, reload: reload };
    };

    function filterField( f, settings, changed ) {
        var label = doc.createElement( 'label' ), input;
        label.className = 'st-filter';
        label.appendChild( doc.createTextNode( f.label || f.key ) );
        if( f.type === 'select' ) {
            input = doc.createElement( 'select' );
            ( f.options || [] ).forEach( function( o ) {
                input.appendChild( new Option( o.label == null ? o.value : o.label, o.value ) );
            } );
        } else {
            input = doc.createElement( 'input' );
            input.type = 'search';
        }
        input.name = f.key;
        input.value = settings[f.key];
        if( input.selectedIndex < 0 && input.options.length ) {
            input.selectedIndex = 0;
            settings[f.key] = input.value;
        }
        input.addEventListener( 'change', function() {
            settings[f.key] = input.value;
            changed();
        } );
        label.appendChild( input );
        return label;
    }

    // one entry: its filters and its containers; a changed filter reloads every container
    S.openEntry = function( target, id, name, embedded ) {
        var view = S.frag( 'statisticentry.html', { title: name || id } ), boxes = [];
        var filtersEl = S.part( view, 'filters' ), list = S.part( view, 'containers' );
        target.textContent = '';
        target.appendChild( view );
        function reloadAll() {
            boxes.forEach( function( b ) { b.reload(); } );
        }
        if( !embedded ) {
            links( view, EMBED + 'page/' + encodeURIComponent( id ), S.msg( 'statistics.embed.page' ) );
        }
        return S.loadEntryDetails( id ).then( function( det ) {
            var settings = {}, filters = det && det.filters || [], cs = det && det.dataContainer || [];
            filters.forEach( function( f ) {
                settings[f.key] = f.value == null ? '' : f.value;
                filtersEl.appendChild( filterField( f, settings, reloadAll ) );
            } );
            var btn = doc.createElement( 'button' );
            btn.type = 'button';
            btn.className = 'st-reload';
            btn.textContent = S.msg( 'statistics.reload' );
            btn.addEventListener( 'click', reloadAll );
            filtersEl.appendChild( btn );
            if( !cs.length ) {
                S.error( list, S.msg( 'statistics.nodata' ) );
            }
            boxes = cs.map( function( c ) {
                return S.openContainer( list, c.id, c.title, settings, embedded );
            } );
        } ).catch( function( e ) {
            S.error( list, e );
        } );
    };

    function tree( entries ) {
        var ul = doc.createElement( 'ul' ), lists = {}, byId = {};
        entries.forEach( function( e ) { byId[e.id] = e; } );
        entries.forEach( function( e ) {
            var li = doc.createElement( 'li' ), a = doc.createElement( 'a' );
            a.href = '#' + encodeURIComponent( e.id );
            a.textContent = e.name || e.id;
            a.className = 'st-navlink ' + ( e.iconClass || '' );
            a.dataset.id = e.id;
            li.appendChild( a );
            var parent = e.parentId && byId[e.parentId] ? lists[e.parentId] : ul;
            if( !parent ) {
                parent = ul;
            }
            parent.appendChild( li );
            lists[e.id] = li.appendChild( doc.createElement( 'ul' ) );
        } );
        return ul;
    }

    // the statistics page: tree on the left, the selected entry (#<id>) on the right
    S.initPage = function() {
        var nav = doc.getElementById( 'st-nav' ), main = doc.getElementById( 'st-main' );
        if( !nav || !main ) {
            return;
        }
        doc.title = S.msg( 'statistics.title' );
        var t = doc.getElementById( 'st-apptitle' );
        if( t ) {
            t.textContent = S.msg( 'statistics.title' );
        }
        S.ready.then( S.loadEntries ).then( function( res ) {
            var entries = res && res.entries || [], byId = {};
            entries.forEach( function( e ) { byId[e.id] = e; } );
            if( !entries.length ) {
                S.error( main, S.msg( 'statistics.noentries' ) );
                return;
            }
            nav.appendChild( tree( entries ) );
            function route() {
                var id = decodeURIComponent( location.hash.replace( /^#\/?/, '' ) ) || entries[0].id;
                Array.prototype.forEach.call( nav.querySelectorAll( 'a' ), function( a ) {
                    a.classList.toggle( 'st-active', a.dataset.id === id );
                } );
                S.openEntry( main, id, ( byId[id] || {} ).name );
            }
            w.addEventListener( 'hashchange', route );
            route();
        } ).catch( function( e ) {
            S.error( main, e );
        } );
    };
    doc.addEventListener( 'DOMContentLoaded', S.initPage );
})( window );
